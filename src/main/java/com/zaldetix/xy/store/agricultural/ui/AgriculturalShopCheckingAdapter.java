/*
 * Adapts ProductModel rows into AgriculturalShopCheckingCardView cards, giving every card the same
 * settings and showing the cover only on the last row.
 */
package com.zaldetix.xy.store.agricultural.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.store.agricultural.widget.AgriculturalShopCheckingCardView;
import com.zaldetix.xy.store.expert.model.ProductModel;

public class AgriculturalShopCheckingAdapter extends RefreshAdapter<ProductModel> {
    private boolean showActions;
    private int cardType;
    private int cardStatus;
    private int cardFlag;

    /**
     * Only showActions is set here; cardType, cardStatus and cardFlag keep Java's default of 0,
     * and that is what each card receives.
     */
    public AgriculturalShopCheckingAdapter(Context context, boolean showActions) {
        super(context);
        this.showActions = showActions;
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new AgriculturalShopCheckingCardView(context, cardType, cardStatus, cardFlag, showActions);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object obj) {
       ((AgriculturalShopCheckingCardView) cardView).setCoverVisible(position == getItemCount() - 1);
    }
}
