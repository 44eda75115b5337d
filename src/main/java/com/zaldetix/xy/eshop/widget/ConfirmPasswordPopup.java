/*
 * Popup that asks for a password and passes it to the caller's OnConfirmListener, with a link to
 * the password-reset screen. Clicks on the confirm and forget views share one onClick, which drops
 * rapid repeated taps. Every dismissal also notifies the host activity through onPopupDismissed.
 */
package com.zaldetix.xy.eshop.widget;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.AnimatedPopup;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.user.ui.ResetPassword1Activity;
import com.zaldetix.xy.utils.ClickUtils;

public class ConfirmPasswordPopup extends AnimatedPopup implements
        View.OnClickListener {
    /**
     * Receives the typed text and the popup itself, so the caller decides whether and when to
     * dismiss; the confirm button does not dismiss on its own.
     */
    public interface OnConfirmListener {
        void onConfirm(String password, ConfirmPasswordPopup popup);
    }

    private EditText passwordEdit;
    private View confirmButton, forgetButton;
    private OnConfirmListener listener;

    public ConfirmPasswordPopup(BaseActivity activity, OnConfirmListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popupwindow_confirmpassword;
    }

    @Override
    protected boolean onInflated() {
        confirmButton = contentView.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        passwordEdit = contentView.findViewById(R.id.password);
        passwordEdit.setOnClickListener(this);
        forgetButton = contentView.findViewById(R.id.forget);
        forgetButton.setOnClickListener(this);
        return false;
    }

    @Override
    protected boolean isDismissOnTouch() {
        return true;
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the base dismissal, including the one triggered by the forget branch.
        getActivity().onPopupDismissed();
    }

    @Override
    public void onClick(View v) {
        // ClickUtils decides what counts as a fast click, and such taps are ignored entirely.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v == confirmButton) {
            listener.onConfirm(passwordEdit.getText().toString(), this);
        } else if (v == forgetButton) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ResetPassword1Activity.class);
            getActivity().startActivity(intent);
            dismiss();
        }
    }
}
