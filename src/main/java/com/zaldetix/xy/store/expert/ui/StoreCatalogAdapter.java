/*
 * Lists catalog entries and keeps one of them highlighted. Binding selects the card at
 * selectedIndex and deselects the rest. A tap moves the index, reports the item to the listener
 * and redraws all cards.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Context;
import android.view.View;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.store.expert.model.NamedItemModel;
import com.zaldetix.xy.store.expert.widget.StoreCatalogView;

public class StoreCatalogAdapter extends RefreshAdapter<NamedItemModel> {

    /**
     * Starts at 0, so the first entry is highlighted before any tap.
     */
    private int selectedIndex = 0;
    private final IStoreCatalogAdapterListener listener;

    public StoreCatalogAdapter(Context context, IStoreCatalogAdapterListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new StoreCatalogView(context);
    }

    @Override
    protected void bindCardView(final int position, BaseCardView cardView, Object data) {
        if (selectedIndex == position) {
            ((StoreCatalogView) cardView).select();
        } else {
            ((StoreCatalogView) cardView).deselect();
        }
        // A new click listener is set on each bind and captures that bind's position, so a
        // recycled card reports the row it currently shows.
        cardView.getInnerView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;
                listener.onCatalogSelected(getItem(position));
                // A full refresh rebinds every card, which clears the old highlight and sets the
                // new one.
                notifyDataSetChanged();
            }
        });
    }

    public interface IStoreCatalogAdapterListener {
        void onCatalogSelected(NamedItemModel item);
    }
}
