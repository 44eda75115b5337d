/*
 * Supplies the card views for a refreshable list of DialogueModel items: RefreshAdapter runs the
 * list and asks the createCardView hook for each new card, which is a fresh DialogueListCardView
 * whatever the view type.
 */
package com.zaldetix.xy.question.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.model.DialogueModel;
import com.zaldetix.xy.question.widget.DialogueListCardView;

public class DialogueListAdapter extends RefreshAdapter<DialogueModel> {

    public DialogueListAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new DialogueListCardView(context);
    }

    @Override
    protected void bindCardView(int i, BaseCardView baseCardView, Object o) {

    }
}
