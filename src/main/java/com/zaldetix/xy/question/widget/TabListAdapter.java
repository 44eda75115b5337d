/*
 * Adapts a list of QuestionRequest items into MainFragmentTabCardView cards and tracks the
 * selected one by setting each item's enabled flag.
 */
package com.zaldetix.xy.question.widget;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.model.QuestionRequest;

public class TabListAdapter extends RefreshAdapter<QuestionRequest> {
    /**
     * Starts at 0 as the int default. A first call to setSelectedIndex(0) therefore returns early
     * and leaves each item's enabled flag as it was.
     */
    private int selectedIndex;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public TabListAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new MainFragmentTabCardView(context);
    }

    /**
     * Only the edge padding depends on position. With 3 items, position 0 passes (true, false) and
     * position 2 passes (false, true). With a single item, position 0 passes (true, true).
     */
    @Override
    protected void bindCardView(int position, BaseCardView view, Object data)
    {
        ((MainFragmentTabCardView)view).updatePadding(position == 0, position + 1 == getItemCount());
    }

    /**
     * An index outside 0 to itemCount-1 leaves every item disabled. notifyDataSetChanged redraws
     * the cards only when the index actually changed.
     */
    public void setSelectedIndex(final int index)
    {
        if (selectedIndex != index) {
            selectedIndex = index;
            int itemCount = getItemCount();
            // only the item at the selected index is marked
            for (int i = 0; i < itemCount; i++) {
                QuestionRequest request = getItem(i);
                request.enabled = i == index;
            }
            notifyDataSetChanged();
        }
    }
}
