/*
 * Folds a flat item list into two-product rows for the shop page. Item 0 is expected to be a
 * HeaderModel and every later item a ProductModel. getItemCount sets how many rows exist, and
 * getItemForBinding builds a ProductGroupModel for each row from index arithmetic on that list.
 * Each row is drawn by a NewShopCardView that reports clicks to the shared ShopCardListener.
 */
package com.zaldetix.xy.eshop.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.eshop.model.HeaderModel;
import com.zaldetix.xy.eshop.model.ProductGroupModel;
import com.zaldetix.xy.eshop.model.ProductModel;
import com.zaldetix.xy.eshop.widget.NewShopCardView;
import com.zaldetix.xy.eshop.widget.ShopCardListener;

public class NewShopAdapter extends RefreshAdapter<Object> {
    /**
     * Passed to every NewShopCardView, so all product rows report clicks to one listener.
     */
    private ShopCardListener clickListener;
    public NewShopAdapter(Context context,ShopCardListener listener) {
        super(context);
        clickListener=listener;
    }

    @Override
    protected BaseCardView createCardView(Context context, int i) {
        return new NewShopCardView(context,clickListener);
    }

    /**
     * Both flags are set on every bind because a card may be reused at another position; a
     * single-row list is both first and last.
     */
    @Override
    protected void bindCardView(int i, BaseCardView baseCardView, Object o) {
        ((NewShopCardView)baseCardView).setLast(i + 1 == getItemCount());
        ((NewShopCardView)baseCardView).setFirst(i == 0);
    }

    // Row 0 carries the header; each row holds two products from the flat item list
    @Override
    protected Object getItemForBinding(int i) {
        // A fresh group per bind, so fields left unset stay null; a half-filled last row has no
        // second product.
        ProductGroupModel group = new ProductGroupModel();
        // The cast requires item 0 to be a HeaderModel; any other type there throws
        // ClassCastException.
        if (i == 0) {
            group.header = (HeaderModel)getItem(0);
        }
        // Row i reads products at 2i+1 and 2i+2. With 6 items, row 2 gets item 5 as firstProduct,
        // and index 6 fails the bound, so secondProduct stays null.
        if (i * 2 + 1 < items.size()) {
            group.firstProduct = (ProductModel)getItem(i * 2 + 1);
        }
        if (i * 2 + 2 < items.size()) {
            group.secondProduct = (ProductModel)getItem(i * 2 + 2);
        }

        return group;
    }

    /**
     * Empty lists give 0 rows and up to 3 items give 1 row; otherwise the count is size / 2. With
     * 5 items (header plus 4 products) that is 2 rows: row 0 holds items 1 and 2, row 1 holds
     * items 3 and 4.
     */
    @Override
    public int getItemCount() {
        return items.size() == 0 ? 0 : items.size() <= 3 ? 1 : items.size() / 2;
    }
}
