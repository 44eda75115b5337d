/*
 * A shop comment parsed from server JSON and passed between Android components as a Parcelable.
 * The JSON constructor reads id, boss flag, content, update time, rate and a nested user object;
 * getRating and getUpdateTimeText turn the stored rate and time into display values.
 */
package com.zaldetix.xy.shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.utils.TimeFormatter;

import org.json.JSONObject;

public class ShopCmtModel implements Parcelable {

    public int id;
    public boolean isBoss;
    public String content = "";
    public UserModel author = new UserModel();
    private long updateTime;
    private int rate;

    private ShopCmtModel() {

    }

    /**
     * A null jsonObject, or any exception while parsing, is swallowed; fields keep their
     * initializers or whatever was read before the failure, e.g. content stays "".
     */
    public ShopCmtModel(JSONObject jsonObject) {
        try {
            id = jsonObject.optInt("id");
            isBoss = jsonObject.optBoolean("boss");
            content = jsonObject.optString("content", "");
            updateTime = jsonObject.optLong("update_time");
            rate = jsonObject.optInt("rate");
            JSONObject userObj = jsonObject.optJSONObject("user");
            author = new UserModel(userObj);
        } catch (Exception ignore) {
            //ignore
        }
    }

    /**
     * Halves the stored integer rate, e.g. rate 7 gives 3.5 and a missing rate, read as 0, gives
     * 0.
     */
    public float getRating() {
        return rate / 2.0f;
    }

    public String getUpdateTimeText() {
        return TimeFormatter.formatRelativeTime(updateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly; the boolean is written as one
     * byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeByte(isBoss ? (byte) 1 : (byte) 0);
        dest.writeString(content);
        dest.writeParcelable(author, 0);
        dest.writeLong(updateTime);
        dest.writeInt(rate);
    }

    /**
     * Reads back in writeToParcel's order; isBoss is true for any non-zero byte.
     */
    protected ShopCmtModel(Parcel in) {
        id = in.readInt();
        isBoss = in.readByte() != 0;
        content = in.readString();
        author = in.readParcelable(UserModel.class.getClassLoader());
        updateTime = in.readLong();
        rate = in.readInt();
    }

    public static final Parcelable.Creator<ShopCmtModel> CREATOR = new Parcelable.Creator<ShopCmtModel>() {
        @Override
        public ShopCmtModel createFromParcel(Parcel source) {
            return new ShopCmtModel(source);
        }

        @Override
        public ShopCmtModel[] newArray(int size) {
            return new ShopCmtModel[size];
        }
    };

}
