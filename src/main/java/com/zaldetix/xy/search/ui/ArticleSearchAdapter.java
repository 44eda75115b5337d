/*
 * Supplies article search results to a refresh list, building an ArticleSearchCardView for every
 * view type.
 */
package com.zaldetix.xy.search.ui;

import android.content.Context;

import com.zaldetix.xy.article.model.ArticleModel;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.search.widget.ArticleSearchCardView;

class ArticleSearchAdapter extends RefreshAdapter<ArticleModel> {
    public ArticleSearchAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int type) {
        return new ArticleSearchCardView(context);
    }

    @Override
    protected void bindCardView(int i, BaseCardView itemView, Object item) {
        ((ArticleSearchCardView) itemView).showHeader(i == 0);
        ((ArticleSearchCardView) itemView).setDividerLine(i == 0);
    }
}
