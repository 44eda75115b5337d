/*
 * Adapter for QuestionModel rows that creates a QuestionPoolCardView for every view type;
 * bindCardView does no work for each position.
 */
package com.zaldetix.xy.question.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.question.widget.QuestionPoolCardView;

public class QuestionPoolAdapter extends RefreshAdapter<QuestionModel> {
	public QuestionPoolAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseCardView createCardView(Context context, int viewType) {
		return new QuestionPoolCardView(context);
	}

	@Override
	protected void bindCardView(int position, BaseCardView cardView, Object item) {
	}
}
