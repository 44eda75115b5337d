/*
 * Builds snippet cards and copies one showUseButton flag onto each card when it is bound.
 */
package com.zaldetix.xy.question.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.model.ContentModel;
import com.zaldetix.xy.question.widget.SnippetCardView;

public class SnippetAdapter extends RefreshAdapter<ContentModel> {

    /**
     * Starts true, so cards show the button until updateEmptyState passes false.
     */
    private boolean showUseButton = true;

    /**
     * Instantiates a new Snippet adapter.
     *
     * @param context the context
     */
    public SnippetAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new SnippetCardView(context);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object item) {
        ((SnippetCardView)cardView).setShowUseButton(showUseButton);
    }

    /**
     * Only cards bound after this call pick up the new value; nothing here forces cards already on
     * screen to be bound again.
     */
    public void updateEmptyState(boolean isEmpty) {
        showUseButton = isEmpty;
    }
}
