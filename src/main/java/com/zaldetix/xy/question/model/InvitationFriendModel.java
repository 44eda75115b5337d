/*
 * Represents a friend who can be invited, parsed from JSON or a Parcel and Java-serializable so it
 * can be stored in question drafts. Identity is the user id alone: equals and hashCode both use
 * uId, so list and set lookups ignore name and selection state.
 */
package com.zaldetix.xy.question.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class InvitationFriendModel implements Parcelable, Serializable {
    public String name;
    public String portraitThumb;
    public String express;
    public int uId;
    /**
     * Selection state is local: JSON never sets it, but the Parcel keeps it.
     */
    public boolean isSelected;

    public static final Creator<InvitationFriendModel> CREATOR = new Creator<InvitationFriendModel>() {
        @Override
        public InvitationFriendModel createFromParcel(Parcel source) {
            return new InvitationFriendModel(source);
        }

        @Override
        public InvitationFriendModel[] newArray(int size) {
            return new InvitationFriendModel[size];
        }
    };

    public InvitationFriendModel() {
    }

    protected InvitationFriendModel(Parcel in) {
        this.uId = in.readInt();
        this.name = in.readString();
        this.portraitThumb = in.readString();
        this.express = in.readString();
        this.isSelected = in.readByte() != 0;
    }

    public InvitationFriendModel(JSONObject jsonObject) {
        parse(jsonObject);
    }

    private void parse(JSONObject jsonObject) {
        try {
            // The JSON key is "id"; a missing id reads as 0.
            uId = jsonObject.optInt("id");
            name = jsonObject.optString("name");
            portraitThumb = jsonObject.optString("portraitThumb");
            express = jsonObject.optString("express");
        } catch (Throwable e) {
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InvitationFriendModel && ((InvitationFriendModel) o).uId == this.uId;
    }

    @Override
    public int hashCode() {
        return this.uId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.uId);
        dest.writeString(this.name);
        dest.writeString(this.portraitThumb);
        dest.writeString(this.express);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }
}
