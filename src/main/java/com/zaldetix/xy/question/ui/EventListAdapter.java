/*
 * Supplies the card views for a refreshable list of EventModel items: RefreshAdapter runs the list
 * and calls the createCardView hook for each new card, which is a fresh EventCardView whatever the
 * view type.
 */
package com.zaldetix.xy.question.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.model.EventModel;
import com.zaldetix.xy.question.widget.EventCardView;

public class EventListAdapter extends RefreshAdapter<EventModel> {


    public EventListAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new EventCardView(context);
    }

    @Override
    protected void bindCardView(int i, BaseCardView baseCardView, Object o) {

    }
}
