package com.zaldetix.xy.base.dialog;


import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;

/**
 * 提示弹窗.
 */
public class AlertPopupWindow extends AlertPopup {


    /**
     * Only the layout is supplied here; setTitle changes nothing and returns this so calls can
     * still be chained.
     */
    public AlertPopupWindow(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popupwindow_alert;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public AlertPopup setTitle(CharSequence title) {
        return this;
    }


}
