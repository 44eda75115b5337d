/*
 * Represents one notice about a post: the acting user, the post id, the message text and its type,
 * and a summary of the source content with a thumbnail. It is filled from server JSON or from a
 * Parcel, and the Parcel read and write follow the same field order. getTimeText turns createTime
 * into relative text.
 */
package com.zaldetix.xy.quan.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.utils.TimeFormatter;

import org.json.JSONObject;

public class QuanMsgModel implements Parcelable {

    public UserModel author = new UserModel();
    public int qid;
    public String content = "";
    public int msgType;
    public int sourceType;
    /**
     * Starts as null, unlike the other string fields. After JSON parsing it holds the "scontent"
     * value, or an empty string when the key is missing.
     */
    public String sourceContent;
    public long createTime;
    public String sourceThumb = "";

    public QuanMsgModel() {
    }

    public QuanMsgModel(JSONObject json) {
        parseJson(json);
    }

    private void parseJson(JSONObject json) {
        // An exception stops the remaining steps without reporting it, so the author may be left
        // unfilled while the earlier fields are already set.
        try {
            qid = json.optInt("qid");
            content = json.optString("content", "");
            createTime = json.optLong("ctime");
            msgType = json.optInt("mtype");
            sourceType = json.optInt("stype");
            sourceContent = json.optString("scontent");
            sourceThumb = json.optString("spicThumb");

            // The other models replace author with a new UserModel, but this one fills the
            // existing author in place from "fuInfo". optJSONObject passes null when that key is
            // absent.
            author.parseJson(json.optJSONObject("fuInfo"));

        } catch (Exception e) {

        }
    }

    public String getTimeText() {
        return TimeFormatter.formatRelativeTime(createTime);
    }

    protected QuanMsgModel(Parcel in) {
        author = in.readParcelable(UserModel.class.getClassLoader());
        qid = in.readInt();
        content = in.readString();
        msgType = in.readInt();
        sourceType = in.readInt();
        sourceContent = in.readString();
        createTime = in.readLong();
        sourceThumb = in.readString();
    }

    public static final Creator<QuanMsgModel> CREATOR = new Creator<QuanMsgModel>() {
        @Override
        public QuanMsgModel createFromParcel(Parcel in) {
            return new QuanMsgModel(in);
        }

        @Override
        public QuanMsgModel[] newArray(int size) {
            return new QuanMsgModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(author, 0);
        dest.writeInt(qid);
        dest.writeString(content);
        dest.writeInt(msgType);
        dest.writeInt(sourceType);
        dest.writeString(sourceContent);
        dest.writeLong(createTime);
        dest.writeString(sourceThumb);
    }
}
