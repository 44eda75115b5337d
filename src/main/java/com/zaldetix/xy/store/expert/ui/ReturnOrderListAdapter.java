/*
 * Adapter for OrdelDetailsModel rows. Every ReturnOrderCardView it creates gets the same
 * CountListener, and bindCardView adds no extra binding here.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.store.expert.model.OrdelDetailsModel;
import com.zaldetix.xy.store.expert.widget.CountListener;
import com.zaldetix.xy.store.expert.widget.ReturnOrderCardView;

public class ReturnOrderListAdapter extends RefreshAdapter<OrdelDetailsModel> {
    private CountListener cardListener;
    public ReturnOrderListAdapter(Context context, CountListener listener) {
        super(context);
        cardListener = listener;
    }

    @Override
    protected BaseCardView createCardView(Context context, int cardType) {
        return new ReturnOrderCardView(context, cardListener);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object model) {

    }
}
