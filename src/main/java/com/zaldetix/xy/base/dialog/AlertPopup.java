package com.zaldetix.xy.base.dialog;

import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;

/**
 * 提示弹窗基类.<br>
 * A title (R.id.title), a message (R.id.alert), a confirm button (R.id.ok) and a cancel button
 * (R.id.cancel), each used when the layout has it. Texts and listeners may be set before or after
 * show(). A button without a listener dismisses the popup.
 */
public abstract class AlertPopup extends AnimatedPopup {
    private TextView titleView;
    private TextView messageView;
    private TextView confirmView;
    private TextView cancelView;

    private CharSequence title;
    private CharSequence message;
    private CharSequence confirmText;
    private CharSequence cancelText;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public AlertPopup(BaseActivity activity) {
        super(activity);
    }

    /**
     * 查找控件, 布局加载后调用
     */
    protected abstract void initViews();

    @Override
    protected boolean onInflated() {
        titleView = contentView.findViewById(R.id.title);
        messageView = contentView.findViewById(R.id.alert);
        confirmView = contentView.findViewById(R.id.ok);
        cancelView = contentView.findViewById(R.id.cancel);
        applyText(titleView, title);
        applyText(messageView, message);
        applyText(confirmView, confirmText);
        applyText(cancelView, cancelText);
        if (confirmView != null) {
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfirm();
                    if (confirmListener != null) {
                        confirmListener.onClick(v);
                    } else {
                        dismiss();
                    }
                }
            });
        }
        if (cancelView != null) {
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    } else {
                        dismiss();
                    }
                }
            });
        }
        initViews();
        return true;
    }

    private static void applyText(TextView view, CharSequence text) {
        if (view != null && text != null) {
            view.setText(text);
        }
    }

    /**
     * Called when the confirm button is clicked, before its listener.
     */
    public void onConfirm() {
    }

    public AlertPopup setTitle(CharSequence title) {
        this.title = title;
        applyText(titleView, title);
        return this;
    }

    public AlertPopup setMessage(CharSequence message) {
        this.message = message;
        applyText(messageView, message);
        return this;
    }

    public AlertPopup setConfirmText(CharSequence text) {
        this.confirmText = text;
        applyText(confirmView, text);
        return this;
    }

    public AlertPopup setCancelText(CharSequence text) {
        this.cancelText = text;
        applyText(cancelView, text);
        return this;
    }

    public AlertPopup setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public AlertPopup setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    @Override
    protected boolean isDismissOnTouch() {
        return false;
    }

    @Override
    public void onRelease() {
    }
}
