/*
 * Popup that shows a number with a message and dials phoneNumber when the number is tapped. It
 * closes on a tap on the cancel button or on the background. displayNumber is only shown, while
 * phoneNumber is what goes into the tel: URI.
 */
package com.zaldetix.xy.base.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.utils.AppManager;

/**
 * 打电话弹窗.
 */
public class CallPopupWindow extends AnimatedPopup {
    private View cancelButton;
    private TextView phoneView;
    private TextView messageView;
    private String phoneNumber;
    private String displayNumber;
    private String message;

    /**
     * The three strings are only stored here; they are applied to the views in onInflated, when
     * show() first inflates the layout.
     */
    public CallPopupWindow(BaseActivity activity, String phoneNumber, String displayNumber, String message) {
        super(activity);
        this.phoneNumber = phoneNumber;
        this.displayNumber = displayNumber;
        this.message = message;
    }

    /**
     * Replaces what a tap on the number does (by default: dial it). Call only after show(), once
     * phoneView has been inflated.
     */
    public void setPhoneClickListener(View.OnClickListener onClickListener) {
        phoneView.setOnClickListener(onClickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popupwindow_call;
    }

    @Override
    protected boolean onInflated() {
        cancelButton = contentView.findViewById(R.id.cancel);
        // Replaces the root listener set in AnimatedPopup.onCreateView, so a background tap always
        // dismisses even though isDismissOnTouch returns false.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                CallPopupWindow.this.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                CallPopupWindow.this.dismiss();
            }
        });
        phoneView = ((TextView) contentView.findViewById(R.id.phone));
        messageView = ((TextView) contentView.findViewById(R.id.text));
        phoneView.setText(displayNumber);
        messageView.setText(message);
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                // Dismisses first, so the popup is closing whether or not the call starts.
                CallPopupWindow.this.dismiss();
                try {
                    // ACTION_CALL dials directly and needs the call permission; without it
                    // startActivity throws SecurityException, handled below by a toast and opening
                    // the app's settings screen.
                    Intent callIntent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + CallPopupWindow.this.phoneNumber));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CallPopupWindow.this.getActivity().startActivity(callIntent);
                } catch (SecurityException e) {
                    ToastHelper.getInstance().setText("请允许2131165217APP电话权限").show();
                    AppManager.getInstance().openAppSettings(CallPopupWindow.this.getActivity());
                }
            }
        });
        // The result is ignored by AnimatedPopup.onCreateView.
        return false;
    }

    @Override
    public void onRelease() {

    }

    @Override
    protected boolean isDismissOnTouch() {
        // Has no effect here, since onInflated replaced the listener that reads it.
        return false;
    }
}
