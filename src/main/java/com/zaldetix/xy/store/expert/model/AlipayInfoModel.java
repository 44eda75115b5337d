package com.zaldetix.xy.store.expert.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The Alipay account last used for a withdrawal, under the names the withdraw request sends.
 */
public class AlipayInfoModel implements Parcelable {
    public String account;
    public String nickname;
    public String realname;

    public AlipayInfoModel() {
    }

    protected AlipayInfoModel(Parcel in) {
        account = in.readString();
        nickname = in.readString();
        realname = in.readString();
    }

    /**
     * A null object (no account saved yet) leaves the fields as they are.
     */
    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        account = json.optString("account");
        nickname = json.optString("nickname");
        realname = json.optString("realname");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeString(nickname);
        dest.writeString(realname);
    }

    public static final Parcelable.Creator<AlipayInfoModel> CREATOR = new Parcelable.Creator<AlipayInfoModel>() {
        public AlipayInfoModel createFromParcel(Parcel in) {
            return new AlipayInfoModel(in);
        }

        public AlipayInfoModel[] newArray(int size) {
            return new AlipayInfoModel[size];
        }
    };
}
