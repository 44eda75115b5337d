package com.zaldetix.xy.question.ui;

import android.content.Context;

import com.zaldetix.xy.article.model.ArticleModel;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.widget.EventArtcileCardView;

/**
 * Adapter for displaying a list of event article cards.
 */
public class EventArticleAdapter extends RefreshAdapter<ArticleModel> {
    /**
     * Instantiates a new event article adapter.
     *
     * @param context the context
     */
    public EventArticleAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        // A new card view is built for every view type, so every row in this list uses the same
        // card class.
        return new EventArtcileCardView(context);
    }

    /**
     * Each card is told whether it is the last one, since position + 1 equals getItemCount() only
     * for the final item; cards bound earlier are not rebound when the list grows.
     */
    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object item) {
        // the last card is flagged differently from the others
        ((EventArtcileCardView) cardView).setWidth(position + 1 == getItemCount());
    }
}
