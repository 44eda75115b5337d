/*
 * Backs an editable list of promotion cards in which a new promotion can be put at the top. Only
 * the first row shows the section header. Each row reuses a recycled card through a ViewHolder
 * kept in the view's tag.
 */
package com.zaldetix.xy.shop.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetix.xy.base.ui.RemovableArrayAdapter;
import com.zaldetix.xy.shop.model.ShopPromotionModel;
import com.zaldetix.xy.shop.widget.ShopPromotionEditCardView;

import java.util.ArrayList;
import java.util.List;

class ShopPromotionEditAdapter extends RemovableArrayAdapter<ShopPromotionModel> {

    public ShopPromotionEditAdapter(Context context, ArrayList<ShopPromotionModel> items) {
        super(context, 0, items);
        // getCount and addToTop read this same list that was handed to the base class, so the
        // count follows whatever is done to it.
        this.items3 = items;
        this.context = context;
    }

    /**
     * Does nothing if the list is null or already holds an equal promotion. Otherwise the order
     * becomes new-first: with [A, B], adding C gives [C, A, B]. The existing items are copied into
     * temp first, so they survive the clear() that follows.
     */
    public void addToTop(ShopPromotionModel promotion) {
        if (items3 != null) {
            if (!items3.contains(promotion)) {
                List<ShopPromotionModel> temp = new ArrayList<>();
                temp.add(promotion);
                temp.addAll(items3);
                clear();
                addAll(temp);
                notifyDataSetChanged();
            }
        }
    }

    private final Context context;
    private final List<ShopPromotionModel> items3;

    @Override
    public int getCount() {
        return items3.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
        ViewHolder holder;
        // A fresh convertView gets a new card whose inner view carries the holder as its tag. A
        // recycled one gets its card back from that tag.
        if (convertView == null) {
            holder = new ViewHolder();
            holder.card = new ShopPromotionEditCardView(context);
            convertView = holder.card.getInnerView();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // This is set on every bind because a recycled card may come from row 0. With three items,
        // only position 0 shows the header.
        holder.card.setHeaderVisible(position == 0);
        holder.card.setInfo(getItem(position));
        return convertView;
    }

    public static class ViewHolder {
        public ShopPromotionEditCardView card = null;
    }
}
