/*
 * Provides an AlertPopup whose content comes from the popupwindow_evaluate layout. It adds no view
 * setup, and its initViews and onRelease hooks are left empty.
 */
package com.zaldetix.xy.question.widget;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.AlertPopup;
import com.zaldetix.xy.base.ui.BaseActivity;

public class EvaluatePopupWindow extends AlertPopup {


    public EvaluatePopupWindow(BaseActivity activity)
    {
        super(activity);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.popupwindow_evaluate;
    }

    @Override
    protected void initViews()
    {

    }

    @Override
    public void onRelease()
    {

    }
}
