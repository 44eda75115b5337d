/*
 * Shows a popup from the popupwindow_chufang layout. A click on either the cancel view or the bg
 * view dismisses it. onInflated looks up views in contentView, so that view must be set before
 * onInflated runs.
 */
package com.zaldetix.xy.question.widget;

import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.AnimatedPopup;
import com.zaldetix.xy.base.ui.BaseActivity;

public class ChufangPopupWindow extends AnimatedPopup{
    private View cancelView;
    private TextView useView;
    private TextView saveView;



    public ChufangPopupWindow(BaseActivity activity)
    {
        super(activity);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.popupwindow_chufang;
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

        useView = contentView.findViewById(R.id.use);
        saveView = contentView.findViewById(R.id.save);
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
