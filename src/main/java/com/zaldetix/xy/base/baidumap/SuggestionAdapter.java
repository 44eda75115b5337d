/*
 * Shows each suggestion item as an LbsSuggestionCardView, reusing row views through a view holder.
 */
package com.zaldetix.xy.base.baidumap;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetix.xy.base.ui.RemovableArrayAdapter;

import java.util.ArrayList;

class SuggestionAdapter extends RemovableArrayAdapter<Object> {

    private final Context context;

    /**
     * Resource id 0 because getView builds every row itself; the context is kept for creating card
     * views.
     */
    public SuggestionAdapter(Context context, ArrayList<Object> objects) {
        super(context, 0, objects);
        this.context = context;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestionViewHolder viewHolder;
        // A new row creates a card and tags the card's inner view with the holder. A recycled row
        // gets its card back from the tag. Either way, the card is refilled with the item at
        // position.
        if (convertView == null){
            viewHolder = new SuggestionViewHolder();
            LbsSuggestionCardView cardView = new LbsSuggestionCardView(context);
            convertView = cardView.getInnerView();
            viewHolder.cardView = cardView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SuggestionViewHolder) convertView.getTag();
        }
        viewHolder.cardView.setInfo(getItem(position));
        return convertView;
    }

    public static class SuggestionViewHolder {
        LbsSuggestionCardView cardView;
    }
}
