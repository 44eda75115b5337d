/*
 * Wraps one inflated list row and caches its child views by id. obtain inflates a new row when
 * there is no convertView, or else reuses the holder stored in the view's tag and updates its
 * position. The setters look up children through getView, so each id is searched with findViewById
 * once per row.
 */
package com.zaldetix.xy.base.imageselect;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ListView绘制Item时的ViewHolder
 */

class ItemViewHolder {
    private final View rootView;
    private final SparseArray<View> views;
    private int position;

    private ItemViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.views = new SparseArray<>();
        rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is what lets obtain get this holder back from a recycled convertView.
        rootView.setTag(this);
    }

    public static ItemViewHolder obtain(Context context, View convertView,
                                        ViewGroup parent, int layoutId, int position) {
        ItemViewHolder holder;
        if (convertView == null) {
            holder = new ItemViewHolder(context, parent, layoutId, position);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
            holder.position = position;
        }
        return holder;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * 通过viewId获取控件
     */
    public <T extends View> T getView(int viewId) {
        // Misses are cached too, so an id not in the layout stays null and the setters throw on
        // it.
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails where the result is used.
        return (T) view;
    }

    public void setImageResource2(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
    }

    public void setText2(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    public void loadImage(int viewId, String path) {
        // Images load through the shared ImageSelectLoader instance rather than one made per row.
        ImageSelectLoader loader = ImageSelectLoader.getInstance(3, ImageSelectLoader.Type.LIFO);
        loader.loadImage(path, (ImageView) getView(viewId));
    }
}
