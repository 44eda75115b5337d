/*
 * Holds one article comment, built either from a JSON object returned by the server or from a
 * Parcel when it is passed between Android components. The JSON constructor and the Parcel
 * constructor fill the same four fields, and writeToParcel writes them in the same order that the
 * Parcel constructor reads them back. formatSendTime turns the stored send time into relative text
 * through TimeFormatter.
 */
package com.zaldetix.xy.article.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.utils.TimeFormatter;

import org.json.JSONObject;

public class ArticleCmtModel implements Parcelable {
    public int cmtId;
    public String content = "";
    public UserModel user = new UserModel();
    private long sendTime;

    /**
     * Parcelable implementation
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly: int, string, parcelable user,
        // then long. Reordering either side corrupts every field after the change.
        dest.writeInt(this.cmtId);
        dest.writeString(this.content);
        dest.writeParcelable(this.user, 0);
        dest.writeLong(this.sendTime);
    }

    protected ArticleCmtModel(Parcel in) {
        this.cmtId = in.readInt();
        this.content = in.readString();
        this.user = in.readParcelable(UserModel.class.getClassLoader());
        this.sendTime = in.readLong();
    }

    public static final Parcelable.Creator<ArticleCmtModel> CREATOR = new Parcelable.Creator<ArticleCmtModel>() {
        public ArticleCmtModel fromParcel(Parcel source) {
            return new ArticleCmtModel(source);
        }

        public ArticleCmtModel[] arrayOf(int size) {
            return new ArticleCmtModel[size];
        }

        @Override
        public ArticleCmtModel createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public ArticleCmtModel[] newArray(int size) {
            return arrayOf(size);
        }
    };

    public ArticleCmtModel(JSONObject jsonObject) {
        // Assignments that ran before an exception are kept, because the catch is empty; every
        // field after the failing one stays at its default.
        try {
            this.cmtId = jsonObject.optInt("id");
            this.content = jsonObject.optString("content", "");
            this.sendTime = jsonObject.optLong("sendtime");
            this.user = new UserModel(jsonObject.optJSONObject("user"));
        } catch (Exception e) {
        }
    }

    public String formatSendTime() {
        return TimeFormatter.formatRelativeTime(this.sendTime);
    }
}
