/*
 * Builds each row of a refreshable ShopModel list as a ShopCardView.
 */
package com.zaldetix.xy.shop.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.shop.model.ShopModel;
import com.zaldetix.xy.shop.widget.ShopCardView;

class ShopListAdapter extends RefreshAdapter<ShopModel> {
    public ShopListAdapter(Context context) {
        super(context);
    }

    /**
     * The view type is ignored, so every row of every type gets the same ShopCardView layout.
     */
    @Override
    protected BaseCardView createCardView(Context context, int type) {
        return new ShopCardView(context);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object info) {

    }
}
