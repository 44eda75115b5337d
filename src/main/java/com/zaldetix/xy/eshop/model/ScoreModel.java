/*
 * Holds one coin record (id, creation time, score value and title). It is built either from a
 * server JSON object or from a Parcel, and written back to a Parcel so it can travel between
 * Android components. getFormattedTime turns createTime into display text through
 * TimeFormatter.formatRelativeTime.
 */
package com.zaldetix.xy.eshop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetix.xy.utils.TimeFormatter;

import org.json.JSONObject;

/**
 * <P>Description: 金币记录</P>
 */
public class ScoreModel implements Parcelable {

    /**主键Id*/
    public int scoreId;

    /**创建时间*/
    public long createTime;

    /**积分值*/
    public int score;

    /**描述*/
    public String title = "";

    public ScoreModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (int, long, int, String).
     * Changing one side without the other misreads every later field.
     */
    protected ScoreModel(Parcel in) {
        scoreId = in.readInt();
        createTime = in.readLong();
        score = in.readInt();
        title = in.readString();
    }

    public ScoreModel(JSONObject objJSON) {
        parseFromJson(objJSON);
    }

    /**
     * Missing keys fall back to the optInt and optLong default of 0 and to optString's empty
     * string. A null objJSON throws inside the try and is swallowed, which leaves the field
     * defaults in place.
     */
    private void parseFromJson(JSONObject objJSON) {
        try {
            scoreId = objJSON.optInt("id");
            createTime = objJSON.optLong("ctime");
            score = objJSON.optInt("score");
            title = objJSON.optString("title");

        } catch (Exception e) {

        }
    }

    public static final Creator<ScoreModel> CREATOR = new Creator<ScoreModel>() {
        @Override
        public ScoreModel createFromParcel(Parcel in) {
            return new ScoreModel(in);
        }

        @Override
        public ScoreModel[] newArray(int size) {
            return new ScoreModel[size];
        }
    };

    public String getFormattedTime(){
        return TimeFormatter.formatRelativeTime(createTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(scoreId);
        dest.writeLong(createTime);
        dest.writeInt(score);
        dest.writeString(title);
    }
}
