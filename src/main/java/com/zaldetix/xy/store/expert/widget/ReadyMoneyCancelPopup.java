/*
 * Alert popup that only inflates popupwindow_readymoney_cancel; it binds no views, adds no
 * listeners and releases nothing.
 */
package com.zaldetix.xy.store.expert.widget;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.AlertPopup;
import com.zaldetix.xy.base.ui.BaseActivity;

public class ReadyMoneyCancelPopup extends AlertPopup {

    public ReadyMoneyCancelPopup(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onRelease() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popupwindow_readymoney_cancel;
    }

    @Override
    protected void initViews() {

    }

}
