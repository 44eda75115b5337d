package com.zaldetix.xy.store.expert.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The bank card last used for a withdrawal: card number ("account"), bank ("bankname") and
 * holder, under the names the withdraw request sends.
 */
public class BankCardInfoModel implements Parcelable {
    public String cardNo;
    public String cardAddr;
    public String realname;

    public BankCardInfoModel() {
    }

    protected BankCardInfoModel(Parcel in) {
        cardNo = in.readString();
        cardAddr = in.readString();
        realname = in.readString();
    }

    /**
     * A null object (no card saved yet) leaves the fields as they are.
     */
    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        cardNo = json.optString("account");
        cardAddr = json.optString("bankname");
        realname = json.optString("realname");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNo);
        dest.writeString(cardAddr);
        dest.writeString(realname);
    }

    public static final Parcelable.Creator<BankCardInfoModel> CREATOR = new Parcelable.Creator<BankCardInfoModel>() {
        public BankCardInfoModel createFromParcel(Parcel in) {
            return new BankCardInfoModel(in);
        }

        public BankCardInfoModel[] newArray(int size) {
            return new BankCardInfoModel[size];
        }
    };
}
