/*
 * Supplies a refreshable list of shop comment models with rows, building a ShopCmtCardView for
 * each requested card whatever the view type; bindCardView does no per-position work here.
 */
package com.zaldetix.xy.shop.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.shop.model.ShopCmtModel;
import com.zaldetix.xy.shop.widget.ShopCmtCardView;

class ShopCmtAdapter extends RefreshAdapter<ShopCmtModel> {

    public ShopCmtAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new ShopCmtCardView(context);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object item) {

    }

}
