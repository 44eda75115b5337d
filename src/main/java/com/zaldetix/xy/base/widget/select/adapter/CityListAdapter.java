/*
 * Feeds a refreshable list of City models, with each row drawn as a SelectCityCardView.
 * bindCardView does nothing here, so this adapter adds no per-row binding of its own. It only
 * chooses the card type.
 */
package com.zaldetix.xy.base.widget.select.adapter;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.base.widget.select.model.City;
import com.zaldetix.xy.base.widget.select.widget.SelectCityCardView;

public class CityListAdapter extends RefreshAdapter<City> {
    public CityListAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        // Every viewType gets the same card, because the list has one row kind.
        return new SelectCityCardView(context);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object model) {

    }
}
