/*
 * Holds one favorited article, read from a server JSON object using lowercase keys such as
 * articleid and favotime, or restored from a Parcel. The Parcel constructor reads the four fields
 * in exactly the order writeToParcel writes them. formatFavoTime renders the favorite time as
 * relative text through TimeFormatter.
 */
package com.zaldetix.xy.article.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetix.xy.utils.TimeFormatter;

import org.json.JSONObject;

public class FavoModel implements Parcelable {
    public int articleId;
    public String title = "";
    private long favoTime;
    private int srcType;

    /**
     * Parcelable implementation
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.articleId);
        dest.writeString(this.title);
        dest.writeLong(this.favoTime);
        dest.writeInt(this.srcType);
    }

    protected FavoModel(Parcel in) {
        this.articleId = in.readInt();
        this.title = in.readString();
        this.favoTime = in.readLong();
        this.srcType = in.readInt();
    }

    public static final Parcelable.Creator<FavoModel> CREATOR = new Parcelable.Creator<FavoModel>() {
        public FavoModel fromParcel(Parcel source) {
            return new FavoModel(source);
        }

        public FavoModel[] arrayOf(int size) {
            return new FavoModel[size];
        }

        @Override
        public FavoModel createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public FavoModel[] newArray(int size) {
            return arrayOf(size);
        }
    };

    /**
     * The no-argument constructor leaves articleId at 0, title empty and both private fields at 0.
     */
    public FavoModel() {
    }

    /**
     * Missing keys fall back to the org.json defaults: 0 for the numbers and an empty string for
     * title. An exception inside the block keeps whatever was assigned before it.
     */
    public FavoModel(JSONObject jsonObject) {
        try {
            this.favoTime = jsonObject.optLong("favotime");
            this.srcType = jsonObject.optInt("srctype");
            this.articleId = jsonObject.optInt("articleid");
            this.title = jsonObject.optString("title");
        } catch (Exception e) {
        }
    }

    public String formatFavoTime() {
        return TimeFormatter.formatRelativeTime(this.favoTime);
    }
}
