/*
 * Feeds a refreshable list of Province models, with each row drawn as a SelectProvinceCardView.
 * bindCardView is empty, so this adapter only picks the card class and adds no binding step
 * itself.
 */
package com.zaldetix.xy.base.widget.select.adapter;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.base.widget.select.model.Province;
import com.zaldetix.xy.base.widget.select.widget.SelectProvinceCardView;

public class ProvinceListAdapter extends RefreshAdapter<Province> {
    public ProvinceListAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        // viewType is ignored, so each row uses the province card.
        return new SelectProvinceCardView(context);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object model) {

    }
}
