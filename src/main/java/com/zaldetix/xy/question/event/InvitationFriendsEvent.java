/*
 * Carries a list of InvitationFriendModel entries; the constructor stores the given list reference
 * as passed, with no copy.
 */
package com.zaldetix.xy.question.event;

import com.zaldetix.xy.question.model.InvitationFriendModel;

import java.util.ArrayList;

public class InvitationFriendsEvent {
    public ArrayList<InvitationFriendModel> invitationFriends;

    public InvitationFriendsEvent(ArrayList<InvitationFriendModel> invitationFriends) {
        this.invitationFriends = invitationFriends;
    }
}
