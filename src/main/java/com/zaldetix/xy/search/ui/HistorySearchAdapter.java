/*
 * Feeds search history entries to a list as HistoryCardView rows, keeping each row's card in a
 * holder stored in the view tag so that recycled rows reuse it. Every card gets the click listener
 * given at construction, so taps on an entry reach the owner.
 */
package com.zaldetix.xy.search.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetix.xy.base.ui.RemovableArrayAdapter;
import com.zaldetix.xy.search.widget.HistoryCardView;

import java.util.ArrayList;

class HistorySearchAdapter extends RemovableArrayAdapter<Object> {
    private final Context context;
    private HistoryCardView.HistoryClickListener listener;

    public HistorySearchAdapter(Context context, ArrayList<Object> histories, HistoryCardView.HistoryClickListener listener) {
        super(context, 0, histories);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        HistoryViewHolder viewHolder;

        // With no recycled view, build a card, wire the listener, and tag its inner view with the
        // holder so that later reuse can find the card.
        if (view == null) {
            viewHolder = new HistoryViewHolder();
            HistoryCardView cardView = new HistoryCardView(context);
            cardView.setIHistoryCardInterface(listener);
            view = cardView.getInnerView();
            viewHolder.cardView = cardView;
            view.setTag(viewHolder);
        } else {
            viewHolder = (HistoryViewHolder) view.getTag();
        }

        // Binding runs for both new and recycled rows; the card ignores items that are not
        // HistoryModel.
        viewHolder.cardView.setInfo(getItem(position));
        return view;
    }

    public static class HistoryViewHolder {
        public HistoryCardView cardView;
    }
}
