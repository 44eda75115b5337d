/*
 * Builds UserChatCardView cards for UserChatModel items and gives every card the listener passed
 * at construction, so card clicks are reported to the owner. bindCardView sets nothing on the
 * card.
 */
package com.zaldetix.xy.user.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.user.model.UserChatModel;
import com.zaldetix.xy.user.widget.OnChatCardClickListener;
import com.zaldetix.xy.user.widget.UserChatCardView;

public class UserChatAdapter extends RefreshAdapter<UserChatModel> {
    /**
     * One listener is shared by every card this adapter creates; it is set only in the
     * constructor.
     */
    private OnChatCardClickListener cardListener;

    public UserChatAdapter(Context activity, OnChatCardClickListener listener) {
        super(activity);
        this.cardListener = listener;
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new UserChatCardView(context, cardListener);
    }

    @Override
    protected void bindCardView(final int position, BaseCardView basecardview, final Object obj) {

    }
}
