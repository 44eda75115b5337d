/*
 * Builds invitation-friend cards, handing every card the same InvitationFriendModel list that was
 * given to the constructor, while bindCardView makes no per-position changes, so whatever a card
 * shows from that list is set up inside the card view itself.
 */
package com.zaldetix.xy.question.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.model.InvitationFriendModel;
import com.zaldetix.xy.question.widget.InvitationFriendCardView;

import java.util.ArrayList;

public class InvitationFriendAdapter extends RefreshAdapter<InvitationFriendModel> {

    private ArrayList<InvitationFriendModel> invitationFriends;

    public InvitationFriendAdapter(Context context, ArrayList<InvitationFriendModel> data) {
        super(context);
        this.invitationFriends = data;
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return createInvitationCardView(context,viewType);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object item) {
    }

    /**
     * Protected so a subclass can return another card; createCardView always goes through here,
     * and each card gets the invitationFriends reference stored by the constructor.
     */
    protected InvitationFriendCardView createInvitationCardView(Context context, int viewType) {
        return new InvitationFriendCardView(context,invitationFriends);
    }
}
