/*
 * Shows the user's shop orders as MineShopCardView rows in a refreshable list, marking the first
 * row when it is bound. Card creation goes through an overridable hook, so a subclass can supply a
 * different MineShopCardView without touching binding.
 */
package com.zaldetix.xy.eshop.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.eshop.model.ShopOrderModel;
import com.zaldetix.xy.eshop.widget.MineShopCardView;

public class MineShopAdapter extends RefreshAdapter<ShopOrderModel> {

    public MineShopAdapter(Context context) {
        super(context);
    }

    /**
     * Delegates to createShopCardView, so overriding that hook changes every card this adapter
     * builds.
     */
    @Override
    protected BaseCardView createCardView(Context context, int i) {
        return createShopCardView(context,i);
    }

    /**
     * Only position 0 is flagged as first; every later position is reset to false, which matters
     * because the same card instance can be bound to different positions.
     */
    @Override
    protected void bindCardView(int i, BaseCardView baseCardView, Object o) {
        ((MineShopCardView)baseCardView).setFirst(i==0);
    }

    /**
     * Returns a plain MineShopCardView; bindCardView casts to this type, so an override must
     * return a MineShopCardView or a subclass of it.
     */
    protected MineShopCardView createShopCardView(Context context, int i) {
        return new MineShopCardView(context);
    }
}
