/*
 * Provides an AlertPopup whose content comes from the popupwindow_question_detail layout. It adds
 * no view setup, and its initViews and onRelease hooks are left empty.
 */
package com.zaldetix.xy.question.widget;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.AlertPopup;
import com.zaldetix.xy.base.ui.BaseActivity;

public class QuestionDetailPopupWindow extends AlertPopup{
    public QuestionDetailPopupWindow(BaseActivity activity)
    {
        super(activity);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.popupwindow_question_detail;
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
