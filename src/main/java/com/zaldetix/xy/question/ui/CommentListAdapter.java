/*
 * Supplies the card views for a refreshable list of CommentModel items: RefreshAdapter runs the
 * list and asks the createCardView hook for each new card, which is a fresh CommentCardView
 * whatever the view type.
 */
package com.zaldetix.xy.question.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.model.CommentModel;
import com.zaldetix.xy.question.widget.CommentCardView;

public class CommentListAdapter extends RefreshAdapter<CommentModel> {


    public CommentListAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new CommentCardView(context);
    }

    @Override
    protected void bindCardView(int i, BaseCardView baseCardView, Object o) {

    }
}
