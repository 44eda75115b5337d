/*
 * Supplies address cards to a refreshable list. Each card is an AddressCardView wired to the
 * listener given at construction. When a card is bound, the adapter only tells it whether it sits
 * at position zero.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.store.expert.model.AddressModel;
import com.zaldetix.xy.store.expert.widget.AddressCardView;
import com.zaldetix.xy.store.expert.widget.AddressSelectListener;

public class AddressListAdapter extends RefreshAdapter<AddressModel> {

    /**
     * Passed to every card this adapter creates, so all cards report selections to the same
     * receiver.
     */
    private AddressSelectListener listener;

    public AddressListAdapter(Context context, AddressSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new AddressCardView(context, listener);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object data) {
        ((AddressCardView) cardView).setFirst(position == 0);
    }
}
