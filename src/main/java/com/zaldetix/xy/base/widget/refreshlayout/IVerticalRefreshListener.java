package com.zaldetix.xy.base.widget.refreshlayout;

import android.support.v7.widget.RecyclerView;

/**
 * Callbacks for pull-to-refresh and load-more in a vertical RecyclerView layout.
 */
public interface IVerticalRefreshListener {
    /**
     * 下拉刷新
     */
    void onRefresh();


    /**
     * 触底加载更多
     */
    void onLoadMore();

    /**
     * RecyclerView scroll state changed
     *
     * @param recyclerView the recyclerview
     * @param newState     current status
     *                     RecyclerView.SCROLL_STATE_IDLE, RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING
     */
    void onScrollStateChanged(RecyclerView recyclerView, int newState);

    /**
     * RecyclerView scrolled
     *
     * @param recyclerView the recyclerview
     * @param dx           scroll left/right distance
     * @param dy           scroll up/down distance
     */
    void onScrolled(RecyclerView recyclerView, int dx, int dy);

    /**
     * call when on load data complete
     *
     * @param canLoadMore whether more data can be loaded
     */
    void onLoadComplete(boolean canLoadMore);
}
