package com.zaldetix.xy.question.ui;

import android.content.Context;

import com.zaldetix.xy.article.model.ArticleModel;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.widget.QArticleCardView;

/**
 * Adapter for displaying a list of article cards of one card type.
 */
public class QArticleAdapter extends RefreshAdapter<ArticleModel> {

    /**
     * Fixed at construction and passed to each card view; the cards are not rebuilt if the type
     * should change.
     */
    private int cardType;

    /**
     * Instantiates a new article adapter.
     *
     * @param context the context
     * @param type    the card type passed to each card view
     */
    public QArticleAdapter(Context context, int type) {
        super(context);
        cardType = type;
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new QArticleCardView(context,cardType);
    }

    /**
     * No per-position binding is done, so any setup depends on the card type and the card itself.
     */
    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object item) {

    }
}
