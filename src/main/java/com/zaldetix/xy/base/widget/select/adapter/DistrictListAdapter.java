/*
 * Feeds a refreshable list of District models, with each row drawn as a SelectDistrictCardView.
 * bindCardView is empty, so this adapter only picks the card class and adds no binding step
 * itself.
 */
package com.zaldetix.xy.base.widget.select.adapter;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.base.widget.select.model.District;
import com.zaldetix.xy.base.widget.select.widget.SelectDistrictCardView;

public class DistrictListAdapter extends RefreshAdapter<District> {
    public DistrictListAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        // viewType is ignored, so each row uses the district card.
        return new SelectDistrictCardView(context);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object model) {

    }
}
