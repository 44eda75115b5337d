package com.zaldetix.xy.check.ui;

import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.check.model.HuaFeiModel;

/**
 * Details of one registered fertilizer. The model is handed over by HuaFeiCardView through the
 * static field before the screen starts; without one the screen closes.
 */
public class HuaFeiActivity extends BaseSlideActivity {
    public static HuaFeiModel huaFeiModel;

    @Override
    protected void initView() {
        super.initView();
        HuaFeiModel model = huaFeiModel;
        if (model == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_huafei);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(model.title);
        titleBar.hideSubmitButton();

        ((TextView) findViewById(R.id.check_name)).setText(model.title);
        ((TextView) findViewById(R.id.check_regno)).setText(model.subTitle);
        ((TextView) findViewById(R.id.check_time)).setText(model.time);
        ((TextView) findViewById(R.id.check_company)).setText(model.company);
        ((TextView) findViewById(R.id.check_content)).setText(model.content);
        ((TextView) findViewById(R.id.check_form)).setText(model.form);
        ((TextView) findViewById(R.id.check_crops)).setText(model.crops);
    }
}
