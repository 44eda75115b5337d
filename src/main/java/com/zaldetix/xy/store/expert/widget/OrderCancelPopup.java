/*
 * Alert popup that shows either a message or a fallback layout. initViews puts a non-empty message
 * into its text view. For a null or empty message it calls showLayoutView, which hides the text
 * and reveals layout_view instead. A click on the root view dismisses it.
 */
package com.zaldetix.xy.store.expert.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.AlertPopup;
import com.zaldetix.xy.base.ui.BaseActivity;

public class OrderCancelPopup extends AlertPopup {

    private String message;
    private TextView messageView;
    private LinearLayout layoutView;

    public OrderCancelPopup(BaseActivity activity, String message) {
        super(activity);
        this.message = message;
    }

    @Override
    public void onRelease() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popupwindow_order_cancel;
    }

    @Override
    protected void initViews() {
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        messageView = contentView.findViewById(R.id.order_text_content);
        layoutView = contentView.findViewById(R.id.layout_view);
        if (!TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            showLayoutView();
        }
    }

    /**
     * Only hides the message and shows layout_view, never the reverse. It relies on initViews
     * having already found both views.
     */
    public void showLayoutView() {
        messageView.setVisibility(View.GONE);
        layoutView.setVisibility(View.VISIBLE);
    }

}
