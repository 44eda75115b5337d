/*
 * Adapter that draws every row as a QuestionBiaoCardView and sets its padding from the row's
 * position. The first row gets (true, false) and the last (false, true), so in a three-row list
 * the middle row gets (false, false) and a single row gets (true, true).
 */
package com.zaldetix.xy.question.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.widget.QuestionBiaoCardView;

public class QuestionBiaoAdapter extends RefreshAdapter {
    public QuestionBiaoAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new QuestionBiaoCardView(context);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object item) {
        ((QuestionBiaoCardView)cardView).updatePadding(position == 0, (position + 1 == getItemCount()));
    }
}
