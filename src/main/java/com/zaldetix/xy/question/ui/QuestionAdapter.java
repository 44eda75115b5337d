/*
 * Creates a QuestionCardView for each question and sets its top margin according to its position.
 */
package com.zaldetix.xy.question.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.question.widget.QuestionCardView;

public class QuestionAdapter extends RefreshAdapter<QuestionModel> {

    /**
     * Instantiates a new Question adapter.
     *
     * @param context the context
     */
    public QuestionAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new QuestionCardView(context);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object item) {
        // Each binding calls exactly one of the two methods: position 0 gets hideFirstMargin, and
        // positions 1, 2 and onward get hideFirstMarginAlt.
        if (position == 0) {
            ((QuestionCardView)cardView).hideFirstMargin();
        } else {
            ((QuestionCardView)cardView).hideFirstMarginAlt();
        }
    }
}
