package com.zaldetix.xy.base.widget.refreshlayout;

/**
 * used by the RefreshAdapter to control the layout.
 */
public interface RefreshController {

    /**
     * Calls are paired with unfreezeLayout around bulk data replacement in
     * RefreshAdapter.loadData.
     */
    void freezeLayout();

    /**
     * @param index index of item to scroll to.
     * @param y     offset from the top of the list.
     */
    void scrollToOffset(int index, int y);

    /**
     * Here hasMore is passed exactly as the adapter stores it, where true means no more data.
     */
    void onRefreshFinished(boolean hasMore);

    void unfreezeLayout();

    void smoothScrollTo(int index);

    /**
     * 设置刷新状态
     */
    void setRefreshing(boolean isRefreshing);
}
