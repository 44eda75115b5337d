/*
 * Adapts ProductModel rows into AgriculturalShopCardView cards. Every card gets the same type,
 * status and flag values and the showActions switch fixed at construction, and only the last row
 * shows its cover.
 */
package com.zaldetix.xy.store.agricultural.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.store.agricultural.widget.AgriculturalShopCardView;
import com.zaldetix.xy.store.expert.model.ProductModel;

public class AgriculturalShopAdapter extends RefreshAdapter<ProductModel> {
    private boolean showActions;
    private int cardType;
    private int cardStatus;
    private int cardFlag;

    /**
     * Chains to the two-argument constructor for the context and showActions, then stores the card
     * settings that every card will receive.
     */
    public AgriculturalShopAdapter(Context context, int cardType, int cardStatus, int cardFlag, boolean showActions) {
        this(context, showActions);
        this.cardType = cardType;
        this.cardStatus = cardStatus;
        this.cardFlag = cardFlag;
    }

    /**
     * Leaves cardType, cardStatus and cardFlag at 0, so every card built through this constructor
     * receives zeros for them.
     */
    public AgriculturalShopAdapter(Context context, boolean showActions) {
        super(context);
        this.showActions = showActions;
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        // Cards are built from the adapter-wide settings; viewType is not consulted.
        return new AgriculturalShopCardView(context, cardType, cardStatus, cardFlag, showActions);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object obj) {
       ((AgriculturalShopCardView) cardView).setCoverVisible(position == getItemCount() - 1);
    }
}
