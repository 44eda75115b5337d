/*
 * Feeds a refreshable list with MoneyDetailCardView cards; the adapter only creates the cards and
 * does no per-position binding of its own.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.store.expert.model.MoneyDetailModel;
import com.zaldetix.xy.store.expert.widget.MoneyDetailCardView;

public class MoneyDetailListAdapter extends RefreshAdapter<MoneyDetailModel> {

    public MoneyDetailListAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new MoneyDetailCardView(context);
    }

    /**
     * Binding adds nothing in this adapter: the position, card and data arguments all go unused.
     */
    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object data) {
    }
}
