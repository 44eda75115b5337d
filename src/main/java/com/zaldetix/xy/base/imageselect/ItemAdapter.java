/*
 * Base list adapter that gets a holder for each position from ItemViewHolder.obtain and binds it
 * through the subclass's bindView, optionally reserving position 0 for a header. With a header,
 * getCount adds one and getView shifts the item index down by one. For example, 3 items give 4
 * rows, and position 2 binds the item at index 1. getItem itself indexes the list directly,
 * without that shift.
 */
package com.zaldetix.xy.base.imageselect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

abstract class ItemAdapter<T> extends BaseAdapter {
    final Context context;
    private final List<T> items;
    private final int layoutId;
    private final boolean hasHeader;

    public ItemAdapter(Context context, List<T> items, int layoutId, boolean hasHeader) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.hasHeader = hasHeader;
    }

    private ItemViewHolder obtainHolder(int pos, View view, ViewGroup parent) {
        return ItemViewHolder.obtain(context, view, parent, layoutId, pos);
    }

    public abstract void bindView(ItemViewHolder holder, T item, int position);

    @Override
    public int getCount() {
        int count = items.size();
        return hasHeader ? count + 1 : count;
    }

    @Override
    public T getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    // With a header, position 0 is bound with no item and the rest shift by one
    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        ItemViewHolder holder = obtainHolder(pos, view, parent);
        if (hasHeader) {
            if (pos == 0) {
                bindView(holder, null, pos);
            } else {
                bindView(holder, getItem(pos - 1), pos);
            }
        } else {
            bindView(holder, getItem(pos), pos);
        }
        return holder.getRootView();
    }
}
