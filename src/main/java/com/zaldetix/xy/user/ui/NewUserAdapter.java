/*
 * Creates a NewUserCardView for each item and binds no item data. Each card only learns whether it
 * is first and whether the list holds a single item.
 */
package com.zaldetix.xy.user.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.user.widget.NewUserCardView;

public class NewUserAdapter extends RefreshAdapter<Object>{
    public NewUserAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new NewUserCardView(context);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object object) {
        NewUserCardView newUserCardView = (NewUserCardView) cardView;
        // Example: with one item the card gets (true, true). With three items, the first gets
        // (true, false) and the others get (false, false).
        newUserCardView.showUserHead(position == 0, getItemCount() == 1);
    }
}
