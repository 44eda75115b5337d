/*
 * Adapter for a list of messages in which every row is a QuanMsgCardView and bindCardView adds
 * nothing for any row.
 */
package com.zaldetix.xy.quan.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.quan.model.QuanMsgModel;
import com.zaldetix.xy.quan.widget.QuanMsgCardView;

class QuanMsgAdapter extends RefreshAdapter<QuanMsgModel> {

	public QuanMsgAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseCardView createCardView(Context context, int viewType) {
		return createMsgCardView(context, viewType);
	}

	@Override
	protected void bindCardView(int position, BaseCardView cardView,
			Object data) {

	}

	/**
	 * Protected, so a subclass can override it and supply another card; viewType is not used here.
	 */
	protected QuanMsgCardView createMsgCardView(Context context, int viewType) {
		return new QuanMsgCardView(context);
	}

}
