/*
 * Holds the sign-in card counters: today's automatic sign-ins, total and consecutive signed days,
 * the previous sign-in time and an enable flag. They are filled from server JSON or from a Parcel,
 * and written back to a Parcel for passing between components.
 */
package com.zaldetix.xy.eshop.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * <P>Description: 签到卡</P>
 */
public class SignCardModel implements Parcelable {

    /**今天自动签到次数*/
    public int cLogin;

    /**一共签到天数*/
    public int signedDays;

    /**上次系统签到时间*/
    public String preLoginTime = "";

    /**连续签到天数*/
    public int streakNum;
    public  int enable;

    public SignCardModel() {
    }

    /**
     * The read order (int, int, String, int, int) must match writeToParcel exactly.
     */
    protected SignCardModel(Parcel in) {
        cLogin = in.readInt();
        signedDays = in.readInt();
        preLoginTime = in.readString();
        streakNum = in.readInt();
        enable = in.readInt();
    }

    public SignCardModel(JSONObject objJSON) {
        parseFromJson(objJSON);
    }

    /**
     * Absent keys leave the ints at 0 and preLoginTime at the empty string. A null objJSON throws
     * inside the try and is swallowed, which keeps the field defaults.
     */
    private void parseFromJson(JSONObject objJSON) {
        try {
            cLogin = objJSON.optInt("clogin");
            signedDays = objJSON.optInt("qianld");
            preLoginTime = objJSON.optString("prelogintime");
            streakNum = objJSON.optInt("snum");
            enable = objJSON.optInt("enable");

        } catch (Throwable e) {

        }
    }

    public static final Creator<SignCardModel> CREATOR = new Creator<SignCardModel>() {
        @Override
        public SignCardModel createFromParcel(Parcel in) {
            return new SignCardModel(in);
        }

        @Override
        public SignCardModel[] newArray(int size) {
            return new SignCardModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cLogin);
        dest.writeInt(signedDays);
        dest.writeString(preLoginTime);
        dest.writeInt(streakNum);
        dest.writeInt(enable);
    }
}
