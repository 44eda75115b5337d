/*
 * Alert popup that shows the bind-phone layout and, when hidden, finishes the activity it was
 * created with.
 */
package com.zaldetix.xy.user.widget;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.AlertPopup;
import com.zaldetix.xy.base.ui.BaseActivity;

public class BindPhonePopup extends AlertPopup{

    public BindPhonePopup(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onHide() {
        super.onHide();
        // Finishing the host after the base hide means dismissing the popup also leaves the
        // screen.
        getActivity().finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popupwindow_user_bindphone;
    }

    @Override
    public void onConfirm() {

    }
}
