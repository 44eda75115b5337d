/*
 * Builds order line item cards for a refreshable list. Each OrdersItemCardView gets the product
 * selection listener passed to the constructor, and binding sets nothing per position.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.store.expert.model.OrdelDetailsModel;
import com.zaldetix.xy.store.expert.widget.OrdersItemCardView;
import com.zaldetix.xy.store.expert.widget.ProductSelectListener;

public class OrdersItemListAdapter extends RefreshAdapter<OrdelDetailsModel> {

    /**
     * Shared by every card and stored exactly as given, so whatever was passed in, null included,
     * reaches each card unchanged.
     */
    private ProductSelectListener listener;

    public OrdersItemListAdapter(Context context, ProductSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new OrdersItemCardView(context, listener);
    }

    /**
     * Empty on purpose here: no per-position state is pushed to the card.
     */
    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object data) {
    }

}
