/*
 * Confirmation popup that only names its layout for AlertPopup to use; its view setup and release
 * hooks do nothing.
 */
package com.zaldetix.xy.base.dialog;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;

/**
 * 确认弹窗.
 */
public class ConfirmPopupWindow extends AlertPopup {
    public ConfirmPopupWindow(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popupwindow_confirm;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onRelease() {

    }
}
