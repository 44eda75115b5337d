/*
 * Builds a ScoreCardView for every position of a refreshable list whose items are untyped Objects.
 * ScoreListDetailActivity fills it with both a GoldDetailModel summary and ScoreModel entries.
 */
package com.zaldetix.xy.eshop.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.eshop.widget.ScoreCardView;

public class ScoreAdapter extends RefreshAdapter<Object> {

    public ScoreAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int i) {
        return new ScoreCardView(context);
    }

    /**
     * Sets no per-position state on the card.
     */
    @Override
    protected void bindCardView(int i, BaseCardView baseCardView, Object o) {
    }
}
