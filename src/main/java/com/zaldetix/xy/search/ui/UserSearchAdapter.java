package com.zaldetix.xy.search.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.search.widget.UserSearchCardView;
import com.zaldetix.xy.user.model.UserModel;

/**
 * Supplies user search results to a refresh list, building a UserSearchCardView for every view
 * type.
 */
class UserSearchAdapter extends RefreshAdapter<UserModel> {

    public UserSearchAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int type) {
        return new UserSearchCardView(context);
    }

    @Override
    protected void bindCardView(int i, BaseCardView itemView, Object item) {
        ((UserSearchCardView) itemView).setHeaderVisible(i == 0);
        ((UserSearchCardView) itemView).setDividerLine(i == 0);
    }
}
