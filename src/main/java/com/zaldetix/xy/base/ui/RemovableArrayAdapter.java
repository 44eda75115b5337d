package com.zaldetix.xy.base.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * ArrayAdapter that can also remove an item by position and replace an item by an equal one.
 * Like ArrayAdapter it works on the list it is given, so changes show in that list.
 */
public class RemovableArrayAdapter<T> extends ArrayAdapter<T> {

    public RemovableArrayAdapter(Context context, int resource, ArrayList<T> items) {
        super(context, resource, items);
    }

    /**
     * 移除指定位置的元素
     */
    public void removeAt(int position) {
        remove(getItem(position));
    }

    /**
     * Replaces the item equal to the given one, keeping its position. Nothing happens when no
     * item is equal.
     */
    public void updateItem(T item) {
        int position = getPosition(item);
        if (position >= 0) {
            setNotifyOnChange(false);
            remove(getItem(position));
            insert(item, position);
            notifyDataSetChanged();
        }
    }

    /**
     * @return a copy of the items shown now
     */
    public ArrayList<T> getItems() {
        ArrayList<T> items = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            items.add(getItem(i));
        }
        return items;
    }
}
