/*
 * Makes UserPopularCardView cards for FriendModel items and binds only each card's position,
 * flagging the first card and the last card.
 */
package com.zaldetix.xy.user.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.user.model.FriendModel;
import com.zaldetix.xy.user.widget.UserPopularCardView;

class UserPopularAdapter extends RefreshAdapter<FriendModel>{
    public UserPopularAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new UserPopularCardView(context);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object object) {
        UserPopularCardView card = (UserPopularCardView)cardView;
        card.setFirst(position == 0);
        // Example: with 3 items, position 2 is last because 2 + 1 == 3. A single item is both
        // first and last.
        card.setLast(position + 1 == getItemCount());
    }
}
