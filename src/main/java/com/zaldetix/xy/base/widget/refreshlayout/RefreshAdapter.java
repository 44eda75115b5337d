/*
 * Keeps a list of items for a RecyclerView whose rows are BaseCardView cards, which subclasses
 * create and fill. Each loadData overload forwards to the six-argument boolean version. That
 * version replaces or extends the list and steers a RefreshController: it freezes the layout,
 * scrolls, reports onRefreshFinished and switches refreshing off. It also records hasMore and
 * paged, which bindViewHolder later reads to set each card's footer state. The other mutators
 * change the list, call notifyDataSetChanged and, through updateEmptyState, switch between the
 * empty placeholder and the content view registered by setPlaceholders.
 */
package com.zaldetix.xy.base.widget.refreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Extends the raw RecyclerView.Adapter, so holders are typed as RecyclerView.ViewHolder and
 * onBindViewHolder casts them back to the CardViewHolder built by createCardViewHolder.
 */
public abstract class RefreshAdapter<ItemModel> extends RecyclerView.Adapter {

    private final Context context;

    /**
     * Backing list for every lookup and mutation here; getItems hands out this same list, so
     * changes made through it skip notifyDataSetChanged and the empty-state update.
     */
    protected final ArrayList<ItemModel> items = new ArrayList<>();

    /**
     * Set only through setPlaceholders; while it or contentView is null, updateEmptyState changes
     * nothing.
     */
    private View emptyPlaceholder;

    private View contentView;

    /**
     * Called last in bindViewHolder, after the card already holds position, item count, info and
     * footer state; item is the object from getItemForBinding.
     */
    protected abstract void bindCardView(int position, BaseCardView cardView, Object item);

    /**
     * Called once per new view holder with the view type RecyclerView passes to
     * onCreateViewHolder; the returned card's inner view becomes the row.
     */
    protected abstract BaseCardView createCardView(Context context, int type);

    /**
     * Written only by the final loadData; the refresh layout's scroll listener reads it through
     * getHasMore and asks for more data only while it is false.
     */
    private boolean hasMore = false;
    /** Whether the list pages (filled through loadData); only such a list shows the footer. */
    private boolean paged = false;

    /**
     * Matches items in the data set.
     */
    public static abstract class ItemMatcher<T> {

        /**
         * Receives each index together with its item, in list order from 0.
         */
        public abstract boolean matches(int index, T item);

        /**
         * No-op by default; updateMatching calls it immediately after each item for which matches
         * returned true.
         */
        public void onMatched(int index, T matchedItem) {
        }
    }

    public RefreshAdapter(Context context) {
        this.context = context;
    }

    /**
     * Matches a single item.
     *
     * @return The first matching item in the list, or null if none matched.
     */
    public ItemModel findItem(ItemMatcher<ItemModel> objectItemMatcher) {
        // Linear scan that stops at the first match, so later matches are never checked.
        int i = 0;
        for (int count = items.size(); i < count; i++) {
            if (objectItemMatcher.matches(i, items.get(i))) {
                return items.get(i);
            }
        }

        return null;
    }

    /**
     * 必须在主线程中运行
     */

    private void updateEmptyState(boolean keepRefreshing) {
        // While the caller is still refreshing, the views are left as they are. Otherwise a
        // non-empty list shows contentView and hides the placeholder, and an empty list does the
        // reverse.
        if (emptyPlaceholder != null && contentView != null) {
            if (keepRefreshing) {
                return;
            }
            if (items.size() > 0) {
                emptyPlaceholder.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            } else {
                emptyPlaceholder.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 指定位置添加元素，后更新数据
     * @param index 添加元素的位置，从0开始
     * @param item 指定添加的元素
     */
    public void insertItem(int index, ItemModel item) {
        // ArrayList.add throws for an index below 0 or above the current size, before any
        // notification happens.
        items.add(index, item);
        notifyDataSetChanged();
        updateEmptyState(false);
    }

    /**
     * Match items and set properties on them.
     * Calls notifyDataSetChanged() if any item matched.
     *
     * @param matcher
     */
    public void updateMatching(ItemMatcher<ItemModel> matcher) {
        // onMatched may change matched items in place, so one notifyDataSetChanged covers every
        // change after the full scan. The size is read once, so the matcher must not add or remove
        // items.
        boolean dirty = false;
        int i = 0;
        for (int count = items.size(); i < count; i++) {
            if (matcher.matches(i, items.get(i))) {
                dirty = true;
                matcher.onMatched(i, items.get(i));
            }
        }

        if (dirty) {
            notifyDataSetChanged();
        }
    }


    public void addAll(ArrayList<ItemModel> data) {
        // A null list is ignored entirely: no notification and no empty-state update.
        if (data != null) {
            items.addAll(data);
            notifyDataSetChanged();
            updateEmptyState(false);
        }
    }

    /**
     * 收集所有匹配的元素
     * @param updates 接收匹配元素的列表
     * @param matcher 数据匹配规则
     */
    public void collectMatching(ArrayList<ItemModel> updates, ItemMatcher<ItemModel> matcher) {
        // Appends matches to the caller's list in list order without clearing it first, so earlier
        // contents stay in front.
        int i = 0;
        for (int count = items.size(); i < count; i++) {
            if (matcher.matches(i, items.get(i))) {
                updates.add(items.get(i));
            }
        }
    }

    public void loadData(boolean refresh, int pullSize, RefreshController layout, ArrayList<ItemModel> newItems) {
        // Defaults refreshing to false and then, through the pullSize overload, resetScroll to
        // true.
        loadData(refresh, pullSize, layout, newItems, false);
    }

    /**
     * 加载数据的最主要方法
     *
     * @param refresh                是否刷新，然后会清空之前数据
     * @param pullSize               一次拉取请求的数量，若最终返回的数量小于该数量，则视为没有更多数据
     * @param recyleView             recycleView控制器
     * @param newItems               此次更新的数据
     * @param refreshing             是否在刷新，一般填写false
     */
    public void loadData(boolean refresh, int pullSize, RefreshController recyleView, ArrayList<ItemModel> newItems, boolean refreshing) {
        loadData(refresh, pullSize, recyleView, newItems, refreshing, true);
    }

    /**
     * @param resetScroll 重置滚动信息，一般是true
     */
    public void loadData(boolean refresh, final int pullSize, RefreshController recyleView, ArrayList<ItemModel> newItems, boolean refreshing, boolean resetScroll) {
        // Turns the page size into the boolean flag. With pullSize 20, a page of 20 items gives
        // false, so more can load; a page of 7 gives true. A null page also gives true, but the
        // final overload returns before storing it.
        loadData(refresh, newItems == null || newItems.size() < pullSize, recyleView, newItems, refreshing, resetScroll);
    }

    public void loadData(boolean refresh, boolean hasMore, RefreshController recyleView, ArrayList<ItemModel> newItems, boolean refreshing) {
        // Same defaults as the pullSize path: resetScroll becomes true.
        loadData(refresh, hasMore, recyleView, newItems, refreshing, true);
    }

    /**
     * @param refresh        是否刷新，然后会清空之前数据
     * @param hasMore        true代表没有更多数据
     * @param recyleView     recycleView控制器
     * @param newItems       此次更新的数据
     * @param refreshing     是否在刷新，一般填写false
     * @param resetScroll    重置滚动信息，一般是true
     */
    public void loadData(boolean refresh, boolean hasMore, RefreshController recyleView, ArrayList<ItemModel> newItems, boolean refreshing, boolean resetScroll) {
        // A failed load leaves items, hasMore and paged untouched. Only a refresh call that is not
        // marked refreshing still switches the controller's refreshing state off, so the header
        // can close.
        if (newItems == null) {
            if (refreshing) return;
            if (!refreshing && refresh) recyleView.setRefreshing(false);
            return;
        }

        this.hasMore = hasMore;
        // Once any page arrives, the list counts as paged, so bindViewHolder can mark its last row
        // as footer.
        this.paged = true;

        if (refresh) {
            // The layout stays frozen while the old items are cleared and the new ones added, and
            // is unfrozen before notifyDataSetChanged. The optional jump to position 0 happens
            // first, so the new first page is shown from the top.
            recyleView.freezeLayout();
            if (resetScroll) recyleView.scrollToOffset(0, 0);
            items.clear();
            items.addAll(newItems);
            recyleView.unfreezeLayout();
            notifyDataSetChanged();
            // In ZoomRefreshLayout this clears the loading-more flag and passes hasMore on to
            // onLoadComplete, for both refreshes and appends.
            recyleView.onRefreshFinished(hasMore);
        } else {
            // Appending keeps the scroll position and existing items; the layout is not frozen.
            items.addAll(newItems);
            notifyDataSetChanged();
            recyleView.onRefreshFinished(hasMore);
        }
        // Only refresh calls switch the controller's refreshing state off; appends leave it alone.
        if (!refreshing && refresh) recyleView.setRefreshing(false);
        // refreshing is passed as keepRefreshing, so the empty and content views are not toggled
        // while the caller still marks a refresh as running.
        updateEmptyState(refreshing);
    }

    /**
     * Binding hook: its result goes to both card.setInfo and bindCardView. Subclasses can override
     * it to bind something other than the stored item.
     */
    protected Object getItemForBinding(int position) {
        return getItem(position);
    }

    public ItemModel getItem(int position) {
        return items.get(position);
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public final ArrayList<ItemModel> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Compares with equals on each stored item; when nothing matches it also returns 0, the same
     * value as a match at the first position.
     */
    public int indexOf(ItemModel item) {
        int i = 0;
        for (int count = items.size(); i < count; i++) {
            if (items.get(i).equals(item)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * 在末尾添加元素并刷新显示
     */
    public void appendItem(ItemModel item) {
        items.add(item);
        notifyDataSetChanged();
        updateEmptyState(false);
    }

    public void prependItem(ItemModel item) {
        // Delegates to insertItem, so the empty-state update happens there too.
        insertItem(0, item);
    }

    public void clear() {
        // Only the items are cleared; hasMore and paged keep their last values.
        items.clear();
        notifyDataSetChanged();
        updateEmptyState(false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createCardViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders always come from createCardViewHolder via onCreateViewHolder, so the cast
        // matches.
        bindViewHolder((CardViewHolder) holder, position);
    }

    public void replaceItem(ItemModel newItem) {
        // Matches by equals and replaces every equal element, not only the first; one notification
        // follows the whole scan.
        boolean dirty = false;
        int i = 0;
        for (int count = items.size(); i < count; i++) {
            if (items.get(i).equals(newItem)) {
                dirty = true;
                items.set(i, newItem);
            }
        }

        if (dirty) {
            notifyDataSetChanged();
        }
    }

    public void removeItem(ItemModel oldItem) {
        // List.remove drops only the first equal element; the empty state is rechecked even when
        // nothing was removed.
        if (items.remove(oldItem)) {
            notifyDataSetChanged();
        }
        updateEmptyState(false);
    }

    public void removeItems(ArrayList<ItemModel> oldItem) {
        // removeAll drops every element equal to any element of the argument.
        if (items.removeAll(oldItem)) {
            notifyDataSetChanged();
        }
        updateEmptyState(false);
    }

    public CardViewHolder createCardViewHolder(ViewGroup parent, int type) {
        // The card is built with the adapter's own context; parent is not used.
        return new CardViewHolder(createCardView(context, type));
    }

    /**
     * Called by ZoomRefreshLayout's setAdapter and setEmptyView, which pass the layout itself as
     * contentView, so an empty list hides the whole layout.
     */
    void setPlaceholders(View emptyPlaceholder, View contentView) {
        this.emptyPlaceholder = emptyPlaceholder;
        this.contentView = contentView;
    }

    public void bindViewHolder(CardViewHolder vh, int position) {
        BaseCardView card = vh.cardView;
        // Position and item count are written onto the card before setInfo and bindCardView run.
        card.position = position;
        card.itemCount = getItemCount();
        Object info = getItemForBinding(position);
        // After setInfo, the footer call below gets, for a paged list of 10 items, (true, hasMore)
        // at position 9 and (false, false) at positions 0 to 8. Before any loadData, its first
        // flag is false on every row.
        card.setInfo(info);
        // Only the last item of a list that pages is marked as the footer. Its second flag carries
        // hasMore, meaning no more data.
        card.setFooterState(paged && position + 1 == getItemCount(), position + 1 == getItemCount() && hasMore);
        bindCardView(position, card, info);
    }
}
