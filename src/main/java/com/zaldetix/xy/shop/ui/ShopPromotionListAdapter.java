/*
 * Shows a list of arbitrary items as ShopPromotionCardView rows, recycling cards through a
 * ViewHolder stored in each view's tag.
 */
package com.zaldetix.xy.shop.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaldetix.xy.base.ui.RemovableArrayAdapter;
import com.zaldetix.xy.shop.widget.ShopPromotionCardView;

import java.util.ArrayList;
import java.util.List;

class ShopPromotionListAdapter extends RemovableArrayAdapter<Object> {

    public ShopPromotionListAdapter(Context context, ArrayList<Object> items, ListView view) {
        super(context, 0, items);
        this.items2 = items;
        this.context = context;
        this.listView = view;
    }

    private final Context context;
    /**
     * The count is read from this list on each getCount call, so it follows changes made to the
     * list passed in.
     */
    private final List<Object> items2;
    private ListView listView;

    @Override
    public int getCount() {
        return items2.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
        ViewHolder holder;
        // A new card is made only when there is no view to recycle. Its inner view becomes the row
        // and carries the holder as its tag for later reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            holder.card = new ShopPromotionCardView(context);
            convertView = holder.card.getInnerView();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Binding is left to the card, which ignores any item that is not a ShopPromotionModel.
        holder.card.setInfo(getItem(position));
        return convertView;
    }

    public static class ViewHolder {
        public ShopPromotionCardView card = null;
    }
}
