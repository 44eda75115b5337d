/*
 * Shows a static explanation screen from activity_whatiscode, with a titled bar and no submit
 * button.
 */
package com.zaldetix.xy.main.ui;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;

public class WhatIsCodeActivity extends BaseSlideActivity {
    
    @Override
    protected void initView() {
        setContentView(R.layout.activity_whatiscode);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("什么是邀请码？");
        titleBar.hideSubmitButton();
    }
    
    
}
