/*
 * Shows a guide overlay from the popupwindow_guide_pinglun_ta layout that closes at the first
 * touch anywhere on its content view.
 */
package com.zaldetix.xy.question.widget;

import android.view.MotionEvent;
import android.view.View;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.BasePopupWindow;
import com.zaldetix.xy.base.ui.BaseActivity;

public class GuidePopupWindow extends BasePopupWindow{
    public GuidePopupWindow(BaseActivity activity)
    {
        super(activity);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.popupwindow_guide_pinglun_ta;
    }

    @Override
    protected void onInflated()
    {
        contentView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                dismiss();
                // Returning false leaves the touch unconsumed, so it still passes on to other
                // handlers after dismiss has been called.
                return false;

            }
        });
    }

    @Override
    public void onRelease()
    {

    }
}
