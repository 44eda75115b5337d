/*
 * Adapter for ReadyMoneyModel rows. Every ReadyMoneyCardView it creates gets the same
 * ReadyMoneyListener, and bindCardView adds no extra binding here.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.store.expert.model.ReadyMoneyModel;
import com.zaldetix.xy.store.expert.widget.ReadyMoneyCardView;
import com.zaldetix.xy.store.expert.widget.ReadyMoneyListener;

public class ReadyMoneyListAdapter extends RefreshAdapter<ReadyMoneyModel> {
    private ReadyMoneyListener cardListener;

    public ReadyMoneyListAdapter(Context context, ReadyMoneyListener listener) {
        super(context);
        cardListener = listener;
    }


    @Override
    protected BaseCardView createCardView(Context context, int cardType) {
        return new ReadyMoneyCardView(context, cardListener);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object model) {

    }
}
