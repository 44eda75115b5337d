/*
 * Feeds pages of FriendModel contacts to a refresh list and hides the divider above the first card
 * of each new letter group. loadData sets isGroupHead on every item of the incoming page before
 * handing it to the base adapter. bindCardView then reads the flag of the following item to decide
 * the divider of the current card.
 */
package com.zaldetix.xy.user.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshController;
import com.zaldetix.xy.user.model.FriendModel;
import com.zaldetix.xy.user.widget.ContactCardView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Marks the first contact of each run of equal letter as a group head before adding the page.
 * The list must already be sorted by letter.
 */
public class ContactAdapter extends RefreshAdapter<FriendModel> {

    public ContactAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new ContactCardView(context);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object object) {
        ContactCardView contactCardView = (ContactCardView)cardView;
        contactCardView.setInfo(object);
        // The last card never shows a divider. Any other card hides it when the next item starts a
        // new letter group.
        if(position+1>=getItemCount()){
            contactCardView.setDividerVisible(false);
        }else{
            FriendModel contactModel = (FriendModel) getItem(position + 1);
            contactCardView.setDividerVisible(!contactModel.isGroupHead);
        }
    }

    @Override
    public void loadData(boolean refresh, int limit, RefreshController refreshController, ArrayList<FriendModel> list) {
        // Letter of the current run. It restarts for each call, so runs are only tracked within
        // the page passed in, not across pages.
        String title = "";
        Iterator<FriendModel> iterator = list.iterator();
        while (iterator.hasNext()) {
            FriendModel contactModel = (FriendModel) iterator.next();
            // Example: letters A, A, B mark the first A and the B as heads, and the second A as
            // not a head.
            if (!title.equals(contactModel.letter)) {
                title = contactModel.letter;
                contactModel.isGroupHead = true;
            }else{
                contactModel.isGroupHead = false;
            }
        }
        super.loadData(refresh, limit, refreshController, list);
    }
}
