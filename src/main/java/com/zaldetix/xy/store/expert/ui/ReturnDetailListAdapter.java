/*
 * Supplies ReturnDetailCardView cards to a refreshable list. The adapter only creates the cards;
 * binding is empty, so the position and data arguments go unused.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.store.expert.model.ReturnDetailModel;
import com.zaldetix.xy.store.expert.widget.ReturnDetailCardView;

public class ReturnDetailListAdapter extends RefreshAdapter<ReturnDetailModel> {

    public ReturnDetailListAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new ReturnDetailCardView(context);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object data) {
    }
}
