/*
 * Adapter for article comments that makes an ArticleCmtCardView for every row and can report the
 * cmtId of its last item.
 */
package com.zaldetix.xy.article.ui;

import android.content.Context;

import com.zaldetix.xy.article.model.ArticleCmtModel;
import com.zaldetix.xy.article.widget.ArticleCmtCardView;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;

class ArticleCmtAdapter extends RefreshAdapter<ArticleCmtModel> {

	public ArticleCmtAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseCardView createCardView(Context parent, int viewType) {
		return new ArticleCmtCardView(parent);
	}

	@Override
	protected void bindCardView(int position, BaseCardView view, Object data) {
	}


	/**
	 * Reads cmtId from the item at getItemCount() - 1. Any exception from that lookup or the cast
	 * is caught, and the method then returns -1, the same value it starts with.
	 */
	public int getLastArticleId() {
		int id = -1;
		try {
			id = ((ArticleCmtModel) getItem(getItemCount() - 1)).cmtId;
		} catch (Exception e) {
			id = -1;
		}
		return id;
	}

}
