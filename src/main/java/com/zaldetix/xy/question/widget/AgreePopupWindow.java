/*
 * Shows a popup built from the popupwindow_chufang_sp layout that closes when either the cancel
 * view or the bg view is clicked. onInflated looks up its views in contentView, so that view must
 * already be set when onInflated runs.
 */
package com.zaldetix.xy.question.widget;

import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.AnimatedPopup;
import com.zaldetix.xy.base.ui.BaseActivity;

public class AgreePopupWindow extends AnimatedPopup{
    private View cancelView;
    private TextView agreeView;
    private TextView refuseView;



    public AgreePopupWindow(BaseActivity activity)
    {
        super(activity);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.popupwindow_chufang_sp;
    }

    @Override
    protected boolean onInflated()
    {
        cancelView = contentView.findViewById(R.id.cancel);

        // bgView is kept as a local because it is only needed to attach the dismiss handler.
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

        agreeView = contentView.findViewById(R.id.cf_agree);
        refuseView = contentView.findViewById(R.id.cf_refuse);
        return false;
    }

    @Override
    public void onRelease()
    {

    }

    /**
     * Returns false here, so the popup is closed through the cancel and bg click handlers attached
     * in onInflated.
     */
    @Override
    protected boolean isDismissOnTouch()
    {
        return false;
    }
}
