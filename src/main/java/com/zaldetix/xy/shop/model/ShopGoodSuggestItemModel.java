/*
 * One suggestion entry parsed from the JSON keys wid, wtype, name, regno and extra, and carried
 * across components as a Parcelable. String fields default to "" when a key is missing, and
 * writeToParcel and the Parcel constructor move the same five fields in the same order.
 */
package com.zaldetix.xy.shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ShopGoodSuggestItemModel implements Parcelable {

    public int wordId;
    public int wordType;
    public String name;
    public String regNo;
    private String extra = "";

    /**
     * name and regNo are set to "" before parsing so they stay non-null even when json is null and
     * parseJson swallows the resulting NullPointerException.
     */
    public ShopGoodSuggestItemModel(JSONObject json) {
        name = "";
        regNo = "";
        parseJson(json);
    }

    private void parseJson(JSONObject json) {
        try {
            wordId = json.optInt("wid");
            wordType = json.optInt("wtype");
            name = json.optString("name", "");
            regNo = json.optString("regno", "");
            extra = json.optString("extra", "");
        } catch (Exception ignore) {
            //ignore
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.wordId);
        dest.writeInt(this.wordType);
        dest.writeString(this.name);
        dest.writeString(this.regNo);
        dest.writeString(this.extra);
    }

    /**
     * Reads fields in writeToParcel's order; changing one side without the other shifts every
     * later field.
     */
    protected ShopGoodSuggestItemModel(Parcel in) {
        this.wordId = in.readInt();
        this.wordType = in.readInt();
        this.name = in.readString();
        this.regNo = in.readString();
        this.extra = in.readString();
    }

    public static final Parcelable.Creator<ShopGoodSuggestItemModel> CREATOR = new Parcelable.Creator<ShopGoodSuggestItemModel>() {
        @Override
        public ShopGoodSuggestItemModel createFromParcel(Parcel source) {
            return new ShopGoodSuggestItemModel(source);
        }

        @Override
        public ShopGoodSuggestItemModel[] newArray(int size) {
            return new ShopGoodSuggestItemModel[size];
        }
    };
}
