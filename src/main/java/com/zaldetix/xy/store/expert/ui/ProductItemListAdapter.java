/*
 * Adapter for a product list. Each row is a ProductItemCardView built with three int options, and
 * bindCardView adds nothing, so any binding is left to RefreshAdapter and the card.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.store.expert.model.ProductWrapModel;
import com.zaldetix.xy.store.expert.widget.ProductItemCardView;

public class ProductItemListAdapter extends RefreshAdapter<ProductWrapModel> {
    private int cardOption1;
    private int cardOption2;
    private int cardOption3;

    public ProductItemListAdapter(Context context, int cardOption1, int cardOption2, int cardOption3) {
        super(context);
        this.cardOption1 = cardOption1;
        this.cardOption2 = cardOption2;
        this.cardOption3 = cardOption3;
    }

    @Override
    protected BaseCardView createCardView(Context context, int cardType) {
        return new ProductItemCardView(context, cardOption1, cardOption2, cardOption3);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object model) {
    }
}
