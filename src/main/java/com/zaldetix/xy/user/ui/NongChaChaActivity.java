/*
 * A menu screen with two entries. One sets CheckSettings.searchMode to 1 and opens
 * CheckSearchActivity, and the other opens ShopNearByLbsActivity. Each entry logs a
 * StatisticsUtils event before navigating.
 */
package com.zaldetix.xy.user.ui;

import android.content.Intent;
import android.view.View;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.check.ui.CheckSearchActivity;
import com.zaldetix.xy.check.ui.CheckSettings;
import com.zaldetix.xy.shop.ui.ShopNearByLbsActivity;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.StatisticsUtils;

public class NongChaChaActivity extends BaseSlideActivity implements View.OnClickListener {
    private View yaoButton;
    private View nearbyButton;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_nongchacha);

        titleBar = this.findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setTitle("农查查");
        titleBar.hideSubmitButton();

        yaoButton = this.findViewById(R.id.chaNongYao);
        yaoButton.setOnClickListener(this);
        nearbyButton = this.findViewById(R.id.fuJindian);
        nearbyButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Rapid repeated taps are dropped here, before any event is logged or screen started.
        if (ClickUtils.isFastClick())
            return;

        if (view == yaoButton) {
            StatisticsUtils.onEvent("cha_click_yao");
            Intent intent = new Intent();
            intent.setClass(this, CheckSearchActivity.class);
            // searchMode is a static setting shared with the check module. It is assigned before
            // startActivity so the value is already in place when the search screen launches.
            CheckSettings.searchMode = 1;
            startActivity(intent);
        } else if (view == nearbyButton) {
            StatisticsUtils.onEvent("cha_click_shop");
            Intent intent = new Intent();
            intent.setClass(this, ShopNearByLbsActivity.class);
            startActivity(intent);
        }
    }
}
