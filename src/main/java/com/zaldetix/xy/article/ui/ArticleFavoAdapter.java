/*
 * Adapter for the favorites list: it holds FavoModel items and gives every row, whatever its view
 * type, a new ArticleFavoView.
 */
package com.zaldetix.xy.article.ui;

import android.content.Context;

import com.zaldetix.xy.article.model.FavoModel;
import com.zaldetix.xy.article.widget.ArticleFavoView;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;

class ArticleFavoAdapter extends RefreshAdapter<FavoModel> {

    public ArticleFavoAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context parent, int viewType) {
        return new ArticleFavoView(parent);
    }

    @Override
    protected void bindCardView(int position, BaseCardView view, Object data) {
    }
}
