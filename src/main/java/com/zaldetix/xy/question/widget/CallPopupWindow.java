/*
 * Shows a popup from the popupwindow_call layout that displays a phone number, and lets the caller
 * attach its own click action to that number. The constructor only stores the strings. onInflated
 * writes them into the views it looks up and wires the cancel and bg clicks to dismiss, so
 * setPhoneClickListener works only after onInflated has run.
 */
package com.zaldetix.xy.question.widget;

import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.AnimatedPopup;
import com.zaldetix.xy.base.ui.BaseActivity;

public class CallPopupWindow extends AnimatedPopup{
    private View cancelView;
    private TextView phoneView;
    private TextView textView;
    private String title;
    private String phoneNumber;
    private String content2;

    /**
     * phoneView stays null until onInflated assigns it, so calling this earlier throws a
     * NullPointerException.
     */
    public void setPhoneClickListener(View.OnClickListener onClickListener){
        phoneView.setOnClickListener(onClickListener);
    }

    public CallPopupWindow(BaseActivity activity, String title, String phoneNumber, String content2)
    {
        super(activity);
        this.title=title;
        this.phoneNumber = phoneNumber;
        this.content2 = content2;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.popupwindow_call;
    }

    @Override
    protected boolean onInflated(){
        cancelView = contentView.findViewById(R.id.cancel);

        View bgView = contentView.findViewById(R.id.bg);

        cancelView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        bgView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        phoneView = contentView.findViewById(R.id.phone);
        textView = contentView.findViewById(R.id.text);
        phoneView.setText(phoneNumber);
        // content2 is written into textView, but the next line sets it to GONE, so the text takes
        // no space and is not visible.
        textView.setText(content2);
        textView.setVisibility(View.GONE);
        return false;
    }

    @Override
    public void onRelease() {

    }

    /**
     * Returns false, so the popup is closed through the cancel and bg click handlers.
     */
    @Override
    protected boolean isDismissOnTouch()
    {
        return false;
    }
}
