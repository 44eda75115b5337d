/*
 * Shows catalog item cards sized by the width, height and spacing given at construction. Each bind
 * passes the adapter's name to the card. When name is non-empty, every card gets hideCategory;
 * otherwise the item's own selected flag decides between hideCategory and setSelectedState.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Context;
import android.text.TextUtils;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.store.expert.model.StoreCatalogItemModel;
import com.zaldetix.xy.store.expert.widget.StoreCatalogItemView;

public class StoreCatalogItemAdapter extends RefreshAdapter<StoreCatalogItemModel> {
    private final IStoreCatalogItemItemAdapterListener listener;

    private int itemWidth;
    private int itemHeight;
    private int itemSpacing;

    /**
     * Starts at -1, which matches no position, and nothing in this class changes it.
     */
    private int selectedPosition = -1;

    private String name;

    public StoreCatalogItemAdapter(Context context, IStoreCatalogItemItemAdapterListener listener, int itemWidth, int itemHeight, int itemSpacing) {
        super(context);
        this.listener = listener;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.itemSpacing = itemSpacing;
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new StoreCatalogItemView(context, itemWidth, itemHeight, itemSpacing);
    }

    @Override
    protected void bindCardView(final int position, BaseCardView cardView, Object data) {
        StoreCatalogItemView view = (StoreCatalogItemView) cardView;
        ((StoreCatalogItemView)cardView).setNameTextView(name);
        // A non-empty name takes priority over the per-item flags: the item model is not even read
        // in that case.
        if(!TextUtils.isEmpty(name))
        {
            view.hideCategory();
        } else {
            StoreCatalogItemModel model = getItem(position);
            // Items flagged selected get setSelectedState with whether their row equals
            // selectedPosition; unflagged items get hideCategory.
            if(model.selected) {
                view.setSelectedState(selectedPosition == position);
            } else {
                view.hideCategory();
            }
        }
    }

    public interface IStoreCatalogItemItemAdapterListener {
    }
}
