package com.zaldetix.xy.search.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.search.widget.QuestionSearchCardView;

/**
 * Supplies question search results to a refresh list, building a QuestionSearchCardView for every
 * view type.
 */
class QuestionSearchAdapter extends RefreshAdapter<QuestionModel> {

    public QuestionSearchAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int type) {
        return new QuestionSearchCardView(context);
    }

    @Override
    protected void bindCardView(int i, BaseCardView itemView, Object item) {
        ((QuestionSearchCardView) itemView).showHeader(i == 0);
        ((QuestionSearchCardView) itemView).setDividerLine(i == 0);
    }
}
