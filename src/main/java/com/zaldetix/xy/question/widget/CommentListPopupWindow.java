/*
 * Shows an options popup for a comment list with a detail entry, an entry that switches the sort
 * order, and a message-notification row with its divider. Callers attach actions with the setter
 * methods and adjust labels and visibility with setSortOrder, setDetailVisible and
 * hideNotification. Each of these reads views that onInflated assigns, so they must run after
 * inflation.
 */
package com.zaldetix.xy.question.widget;

import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.AnimatedPopup;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.question.ui.CommentListActivity;

public class CommentListPopupWindow extends AnimatedPopup{
    private TextView detailView;
    private TextView changeView;
    private View lineView;
    private TextView msgNotificationView;



    /**
     * Starts at SORT_ASC. Within this class its value only drives the label chosen in
     * setSortOrder.
     */
    private String sortOrder = CommentListActivity.SORT_ASC;
    public void setDetailClickListener(View.OnClickListener onClickListener)
    {
        detailView.setOnClickListener(onClickListener);
    }

    /**
     * The label names the order the list would switch to, which is the opposite of orderString.
     * SORT_ASC gives the descending label and any other value gives the ascending one. orderString
     * must be non-null because equals is called on it.
     */
    public void setSortOrder(String orderString)
    {
        sortOrder = orderString;
        changeView.setText(sortOrder.equals(CommentListActivity.SORT_ASC)?"按降序排列":"按升序排列");
    }

    public void setChangeClickListener(View.OnClickListener changeClickListener)
    {
        changeView.setOnClickListener(changeClickListener);
    }

    public void setDetailVisible(boolean detailVisible)
    {
        detailView.setVisibility(detailVisible?View.VISIBLE:View.GONE);
    }

    public CommentListPopupWindow(BaseActivity activity)
    {
        super(activity);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.popupwindow_commentlist;
    }

    @Override
    protected boolean onInflated()
    {
        View cancelView = contentView.findViewById(R.id.cancel);
        cancelView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        lineView = contentView.findViewById(R.id.line);
        detailView = contentView.findViewById(R.id.detail);
        changeView = contentView.findViewById(R.id.change);
        msgNotificationView = contentView.findViewById(R.id.msg_notification);
        return false;
    }

    @Override
    public void onRelease() {

    }

    /**
     * Returns true, unlike AgreePopupWindow, CallPopupWindow, ChufangPopupWindow and
     * LovePopupWindow, which return false.
     */
    @Override
    protected boolean isDismissOnTouch()
    {
        return true;
    }

    /**
     * Hides the notification row and its divider together so that no stray line is left behind.
     */
    public void hideNotification(){
        msgNotificationView.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
    }

}
