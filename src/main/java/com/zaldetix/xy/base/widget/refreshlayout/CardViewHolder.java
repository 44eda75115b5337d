/*
 * Wraps a BaseCardView so a RecyclerView recycles the card's inner view while code keeps reaching
 * the card through cardView.
 */
package com.zaldetix.xy.base.widget.refreshlayout;

import android.support.v7.widget.RecyclerView;

public class CardViewHolder extends RecyclerView.ViewHolder {
    public BaseCardView cardView;

    public CardViewHolder(BaseCardView itemView) {
        super(itemView.getInnerViewForRecyclerView());
        cardView = itemView;
    }
}
