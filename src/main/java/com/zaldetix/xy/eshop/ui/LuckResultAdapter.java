/*
 * Adapts a refreshable list of luck-draw results into LuckDrawCardView rows. Each card gets the
 * listener passed to the constructor, and binding only flags whether a row is the last one.
 */
package com.zaldetix.xy.eshop.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.eshop.model.LuckResultModel;
import com.zaldetix.xy.eshop.widget.LuckDrawCardView;
import com.zaldetix.xy.eshop.widget.LuckResultListener;

public class LuckResultAdapter extends RefreshAdapter<LuckResultModel> {
    /**
     * Handed unchanged to every card this adapter creates, so all rows report to the same
     * listener.
     */
    private LuckResultListener drawListener;


    public LuckResultAdapter(Context context,LuckResultListener drawListener) {
        super(context);
        this.drawListener=drawListener;
    }

    @Override
    protected BaseCardView createCardView(Context context,int i) {
        return new LuckDrawCardView(context,drawListener);
    }

    /**
     * Only the final position gets setEnd(true): with 4 items, position 3 gives 3 + 1 == 4, while
     * positions 0 to 2 get false.
     */
    @Override
    protected void bindCardView(int i, BaseCardView baseCardView, Object o) {
        ((LuckDrawCardView)baseCardView).setEnd(i+1 == getItemCount());
    }
}
