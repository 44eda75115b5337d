/*
 * Supplies the card views for a refreshable list of ADModel items: RefreshAdapter runs the list
 * and asks the createCardView hook for each new card, which is a fresh ADCardView whatever the
 * view type.
 */
package com.zaldetix.xy.question.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.model.ADModel;
import com.zaldetix.xy.question.widget.ADCardView;

public class ADListAdapter extends RefreshAdapter<ADModel> {


    public ADListAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new ADCardView(context);
    }

    @Override
    protected void bindCardView(int i, BaseCardView adCardView, Object o) {

    }
}
