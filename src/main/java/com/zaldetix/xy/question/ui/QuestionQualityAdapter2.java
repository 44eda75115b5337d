/*
 * Supplies question-quality cards to the refresh list, handing each new QuestionQualityCardView
 * the callback given at construction; the bind step is empty, so filling a card with its item
 * happens outside this class.
 */
package com.zaldetix.xy.question.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.callback.ValueCallback;
import com.zaldetix.xy.question.model.QuestionQualityModel;
import com.zaldetix.xy.question.widget.QuestionQualityCardView;

class QuestionQualityAdapter2 extends RefreshAdapter<QuestionQualityModel> {

    /**
     * Passed unchanged to every card this adapter creates.
     */
    private ValueCallback listener;

    public QuestionQualityAdapter2(Context context, ValueCallback listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new QuestionQualityCardView(context, listener);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object data) {

    }
}
