/*
 * Shows the about screen: a title bar, the app's version name, and two tappable rows. One row
 * opens InfoActivity. The other shows a hotline popup that is built once in initView and reused on
 * each tap.
 */
package com.zaldetix.xy.user.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.CallPopupWindow;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.utils.DensityUtils;

public class AboutActivity extends BaseSlideActivity implements View.OnClickListener {

    private TextView callInfoView;
    private TextView settingInfoView;
    private CallPopupWindow hotlineDialog;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_about);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.hideSubmitButton();
        titleBar.setTitle("关于");
        TextView vertionText = findViewById(R.id.about_vertion);
        callInfoView = findViewById(R.id.user_call_info);
        settingInfoView = findViewById(R.id.user_setting_info);
        settingInfoView.setOnClickListener(this);
        callInfoView.setOnClickListener(this);
        // The version comes from DensityUtils.getVersionName and is shown after the "版本号 " prefix.
        vertionText.setText("版本号 " + DensityUtils.getVersionName((Context) this));
        // Built once here rather than per click, so onClick only has to call show. The two number
        // arguments and the prompt text go straight to CallPopupWindow.
        hotlineDialog = new CallPopupWindow(this, "0000-00000000", "0000-00000000", "是否拨打免费客服热线阐述您的问题");
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Dispatches on the view id. Only the two rows that got this listener in initView reach
        // the cases; any other id falls through to the no-op default.
        switch (v.getId()) {
            case R.id.user_setting_info:
                intent.setClass(this, InfoActivity.class);
                startActivity(intent);
                break;
            case R.id.user_call_info:
                hotlineDialog.show();
                break;
            default:
                break;
        }
    }
}
