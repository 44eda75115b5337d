/*
 * Holds one comment, built either from server JSON or from a Parcel, and formats its creation time
 * as relative text. parseJson fills the fields from JSON. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them: id, content, author, ctime.
 */
package com.zaldetix.xy.quan.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.utils.TimeFormatter;

import org.json.JSONObject;

public class QuanCmtModel implements Parcelable {

    public int id;
    public String content = "";

    public UserModel author = new UserModel();
    /**
     * Raw creation time from the "ctime" key, exposed only through getTimeText.
     */
    private long ctime;

    public QuanCmtModel() {
    }

    public QuanCmtModel(JSONObject json) {
        parseJson(json);
    }

    /**
     * Any exception thrown while reading is swallowed, so fields read before it keep their values
     * and later ones keep their defaults.
     */
    private void parseJson(JSONObject json) {
        try {
            id = json.optInt("id", 0);
            content = json.optString("content", "");
            ctime = json.optLong("ctime");

            JSONObject authorJson = json.optJSONObject("authorInfo");
            // When "authorInfo" is missing or is not an object, author stays the empty UserModel
            // set at its declaration, so it is not null after JSON parsing.
            if (authorJson != null) {
                author = new UserModel(authorJson);
            }
        } catch (Exception e) {

        }
    }

    public String getTimeText() {
        return TimeFormatter.formatRelativeTime(ctime);
    }

    protected QuanCmtModel(Parcel in) {
        id = in.readInt();
        content = in.readString();
        author = in.readParcelable(UserModel.class.getClassLoader());
        ctime = in.readLong();
    }

    public static final Creator<QuanCmtModel> CREATOR = new Creator<QuanCmtModel>() {
        @Override
        public QuanCmtModel createFromParcel(Parcel in) {
            return new QuanCmtModel(in);
        }

        @Override
        public QuanCmtModel[] newArray(int size) {
            return new QuanCmtModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(content);
        dest.writeParcelable(author, 0);
        dest.writeLong(ctime);
    }
}
