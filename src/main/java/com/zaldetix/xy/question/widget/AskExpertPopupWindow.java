/*
 * Passes the activity and aliPaycode straight to AliPayPopup and adds no behavior or layout of its
 * own.
 */
package com.zaldetix.xy.question.widget;

import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.store.expert.widget.AliPayPopup;

public class AskExpertPopupWindow extends AliPayPopup{
    public AskExpertPopupWindow(BaseActivity activity, String aliPaycode)
    {
        super(activity, aliPaycode);
    }
}
