/*
 * Adapts a list of ProductModel items for the refresh layout, building each row as an
 * AgriculturalManagerCardView that reports its actions to the listener given at construction.
 */
package com.zaldetix.xy.store.agricultural.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.store.agricultural.widget.AgriculturalManagerCardView;
import com.zaldetix.xy.store.agricultural.widget.OnAgriculturalListener;
import com.zaldetix.xy.store.expert.model.ProductModel;

public class AgriculturalManagerAdapter extends RefreshAdapter<ProductModel> {
    private OnAgriculturalListener listener;

    public AgriculturalManagerAdapter(Context context, OnAgriculturalListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new AgriculturalManagerCardView(context,listener);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object obj) {
         ((AgriculturalManagerCardView) cardView).toggleBottom(position == getItemCount() - 1);
    }
}
