/*
 * Adapter for QuestionQualityModel rows that builds every card as a QuestionQualityCardView and
 * hands each card the ValueCallback given to the constructor, so all cards share that one
 * listener. bindCardView does no work for each position.
 */
package com.zaldetix.xy.question.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.callback.ValueCallback;
import com.zaldetix.xy.question.model.QuestionQualityModel;
import com.zaldetix.xy.question.widget.QuestionQualityCardView;

public class QuestionQualityAdapter extends RefreshAdapter<QuestionQualityModel> {
    private ValueCallback actionListener;

    public QuestionQualityAdapter(Context context, ValueCallback listener) {
        super(context);
        this.actionListener = listener;
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new QuestionQualityCardView(context, actionListener);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object item) {
    }
}
