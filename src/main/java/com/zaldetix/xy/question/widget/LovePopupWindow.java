/*
 * Shows an action popup with share, favorite and delete entries. The caller supplies each click
 * action and calls updateFavState to fit the labels to the current item and user. Cancel and bg
 * clicks dismiss the popup. Each setter uses views assigned in onInflated, so it must be called
 * after inflation.
 */
package com.zaldetix.xy.question.widget;

import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.AnimatedPopup;
import com.zaldetix.xy.base.ui.BaseActivity;

public class LovePopupWindow extends AnimatedPopup{
    private View cancelView;
    private TextView shareView;
    private TextView favView;
    private TextView deleteView;
    private View lineView;


    public LovePopupWindow(BaseActivity activity)
    {
        super(activity);
    }

    public void setShareClickListener(View.OnClickListener shareClickListener)
    {
        shareView.setOnClickListener(shareClickListener);
    }

    /**
     * The favorite label switches between the remove-favorite text and the favorite text. The
     * delete entry and its divider line appear only when isAuthor is true. Example:
     * updateFavState(true, false) shows the remove label and hides both the delete entry and the
     * line.
     */
    public void updateFavState(boolean isFavorite ,boolean isAuthor)
    {
        favView.setText(isFavorite ? "取消收藏" : "收藏");
        deleteView.setVisibility(isAuthor? View.VISIBLE:View.GONE);
        lineView.setVisibility(isAuthor?View.VISIBLE:View.GONE);

    }

    public void setFavClickListener(View.OnClickListener favClickListener)
    {
        favView.setOnClickListener(favClickListener);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.popupwindow_love;
    }

    public void setDeleteClickListener(View.OnClickListener deleteClickListener)
    {
        deleteView.setOnClickListener(deleteClickListener);
    }

    @Override
    protected boolean onInflated()
    {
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

        shareView = contentView.findViewById(R.id.share_tv);
        favView = contentView.findViewById(R.id.fav_tv);
        deleteView = contentView.findViewById(R.id.delete_tv);
        // lineView is the divider that updateFavState shows or hides together with the delete
        // entry.
        lineView = contentView.findViewById(R.id.xian_view_delete);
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
