/*
 * Shows suggestion items as ShopSuggestionCardView rows, with the trailing line shown only under
 * the last row, and recycles cards through a ViewHolder in each view's tag.
 */
package com.zaldetix.xy.shop.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetix.xy.base.ui.RemovableArrayAdapter;
import com.zaldetix.xy.shop.widget.ShopSuggestionCardView;

import java.util.ArrayList;

class ShopSuggestionAdapter extends RemovableArrayAdapter<Object> {

    public ShopSuggestionAdapter(Context context, ArrayList<Object> items) {
        super(context, 0, items);
        this.context = context;
    }

    private final Context context;

    @Override
    public View getView(int position, View convertView, ViewGroup paramViewGroup) {
        ViewHolder holder;
        // Builds the card and its holder only when no recycled view is given.
        if (convertView == null) {
            holder = new ViewHolder();
            holder.card = new ShopSuggestionCardView(context);
            convertView = holder.card.getInnerView();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.card.setInfo(getItem(position));
        // This is reset on every bind because a recycled card may have been the last row before.
        // With three items, only position 2 shows the line.
        holder.card.setLastLineVisible(position == getCount() - 1);
        return convertView;
    }

    public static class ViewHolder {
        public ShopSuggestionCardView card = null;
    }
}
