/*
 * Holds one article list entry with its counters, the zaned and favo flags and a section type,
 * filled from a server JSON object or from a Parcel. The JSON constructor never sets sectionType;
 * ArticleActivity assigns it after parsing. getDisplayDate uses sectionType to choose between a
 * fixed label and a formatted date. writeToParcel and the Parcel constructor must list the fields
 * in the same order.
 */
package com.zaldetix.xy.article.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetix.xy.utils.TimeFormatter;

import org.json.JSONObject;

public class ArticleModel implements Parcelable {
    public int articleId;
    public String title = "";
    public String picUrl = "";
    public int cmtCount;
    public int zanCount;
    public int shareCount;

    public boolean zaned = false;
    public boolean favo = false;

    /**
     * A value of 0 makes getDisplayDate return the fixed label, 1 marks the first article of a new
     * day, and 2 marks a later article of that day, as ArticleActivity assigns them.
     */
    public int sectionType;
    /**
     * Seconds since the epoch: ArticleActivity multiplies this value by 1000 to build a Date.
     */
    public long sendTime;

    public String excerpt;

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
        dest.writeString(this.picUrl);
        dest.writeInt(this.cmtCount);
        dest.writeInt(this.zanCount);
        dest.writeInt(this.shareCount);
        // Each boolean travels as one byte, 1 for true and 0 for false; the Parcel constructor
        // treats any non-zero byte as true.
        dest.writeByte(this.zaned ? (byte) 1 : (byte) 0);
        dest.writeByte(this.favo ? (byte) 1 : (byte) 0);
        // sendTime is written before sectionType, which differs from the field declaration order;
        // the reader follows this same sequence.
        dest.writeLong(this.sendTime);
        dest.writeInt(this.sectionType);
        dest.writeString(this.excerpt);
    }

    protected ArticleModel(Parcel in) {
        this.articleId = in.readInt();
        this.title = in.readString();
        this.picUrl = in.readString();
        this.cmtCount = in.readInt();
        this.zanCount = in.readInt();
        this.shareCount = in.readInt();
        this.zaned = in.readByte() != 0;
        this.favo = in.readByte() != 0;
        this.sendTime = in.readLong();
        this.sectionType = in.readInt();
        this.excerpt = in.readString();
    }

    public static final Parcelable.Creator<ArticleModel> CREATOR = new Parcelable.Creator<ArticleModel>() {
        public ArticleModel fromParcel(Parcel source) {
            return new ArticleModel(source);
        }

        public ArticleModel[] arrayOf(int size) {
            return new ArticleModel[size];
        }

        @Override
        public ArticleModel createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public ArticleModel[] newArray(int size) {
            return arrayOf(size);
        }
    };

    public ArticleModel() {

    }

    public ArticleModel(JSONObject jsonObject) {
        try {
            this.articleId = jsonObject.optInt("id");
            this.title = jsonObject.optString("title", "");
            this.picUrl = jsonObject.optString("picUrl", "");
            this.sendTime = jsonObject.optLong("sendtime");

            this.cmtCount = jsonObject.optInt("cmtcount");
            this.zanCount = jsonObject.optInt("zancount");
            this.shareCount = jsonObject.optInt("sharecount");

            this.zaned = jsonObject.optBoolean("zaned");
            this.favo = jsonObject.optBoolean("favo");

            this.excerpt = jsonObject.optString("excerpt");
        } catch (Exception e) {
        }
    }

    public String getDisplayDate() {
        if (this.sectionType == 0)
            return "致富经";

        return TimeFormatter.formatDate(this.sendTime);
    }
}
