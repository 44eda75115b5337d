/*
 * Creates a UserCardView for each row of a UserModel list. bindCardView sets nothing, so cards get
 * neither a model nor a position from this adapter.
 */
package com.zaldetix.xy.user.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.user.widget.UserCardView;

class UserAdapter extends RefreshAdapter<UserModel> {
    public UserAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new UserCardView(context);
    }

    @Override
    protected void bindCardView(int position, final BaseCardView basecardview, Object object) {
    }
}
