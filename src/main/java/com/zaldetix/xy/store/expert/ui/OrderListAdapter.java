/*
 * Backs a refreshable order list with OrderCardView cards, and marks only the card bound at
 * position zero as the first one.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.store.expert.model.OrdersModel;
import com.zaldetix.xy.store.expert.widget.OrderCardView;

public class OrderListAdapter extends RefreshAdapter<OrdersModel> {

    public OrderListAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new OrderCardView(context);
    }

    /**
     * The flag is reset on every bind, so a recycled card that moves away from position zero has
     * it cleared again.
     */
    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object data) {
        ((OrderCardView) cardView).setFirst(position == 0);
    }

}
