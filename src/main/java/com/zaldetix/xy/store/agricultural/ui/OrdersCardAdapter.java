/*
 * Adapts OrdersModel items to AgriculturaCardView cards for a refresh list. Binding only tells
 * each card whether it sits at position 0.
 */
package com.zaldetix.xy.store.agricultural.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.store.agricultural.widget.AgriculturaCardView;
import com.zaldetix.xy.store.expert.model.OrdersModel;

public class OrdersCardAdapter extends RefreshAdapter<OrdersModel> {
    public OrdersCardAdapter(final Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new AgriculturaCardView(context);
    }

    @Override
    protected void bindCardView(final int position, BaseCardView cardView, final Object item) {
        AgriculturaCardView view = (AgriculturaCardView) cardView;
        // Only the card at position 0 is marked as first, so a card reused at another position has
        // the flag cleared.
        view.setFirst(position == 0);
    }
}
