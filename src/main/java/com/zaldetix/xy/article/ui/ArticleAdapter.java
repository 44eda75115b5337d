/*
 * Adapter for the article list: it fills a RefreshAdapter with ArticleModel items and gives every
 * row a new ArticleCardView through createCardView2.
 */
package com.zaldetix.xy.article.ui;

import android.content.Context;

import com.zaldetix.xy.article.model.ArticleModel;
import com.zaldetix.xy.article.widget.ArticleCardView;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;

class ArticleAdapter extends RefreshAdapter<ArticleModel> {

    public ArticleAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context parent, int viewType) {
        return createCardView2(parent, viewType);
    }

    @Override
    protected void bindCardView(int position, BaseCardView view, Object data) {
    }

    /**
     * Returns the concrete ArticleCardView type, and viewType is ignored, so every row gets the
     * same card.
     */
    protected ArticleCardView createCardView2(Context parent, int viewType) {
        return new ArticleCardView(parent);
    }
}
