/*
 * A goods entry holding an id, regNo, name, picture URL and detail URL, filled from JSON and
 * passed between components as a Parcelable. Identity is the id alone: equals and hashCode ignore
 * every other field.
 */
package com.zaldetix.xy.shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ShopGoodsModel implements Parcelable {

    public int id;
    public String regNo;
    public String name;
    public String picUrl;
    public String detailUrl;

    /**
     * Strings start as "" so callers can read them without null checks before any JSON arrives.
     */
    public ShopGoodsModel() {
        regNo = "";
        name = "";
        picUrl = "";
        detailUrl = "";
    }

    public ShopGoodsModel(JSONObject json) {
        regNo = "";
        name = "";
        picUrl = "";
        detailUrl = "";
        updateFromJson(json);
    }

    /**
     * Can be called again on an existing object to refresh it. Each key missing from json resets
     * that field to 0 or "", while a null json fails on the first read and leaves all prior
     * values.
     */
    public void updateFromJson(JSONObject json) {
        try {
            id = json.optInt("id");
            name = json.optString("name", "");
            regNo = json.optString("regno", "");
            picUrl = json.optString("pic", "");
            detailUrl = json.optString("detailUrl", "");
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
        dest.writeInt(this.id);
        dest.writeString(this.regNo);
        dest.writeString(this.name);
        dest.writeString(this.picUrl);
        dest.writeString(this.detailUrl);
    }

    /**
     * Two goods with the same id are equal even if names or URLs differ, so collection lookups
     * match by id; hashCode returning id keeps this consistent.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ShopGoodsModel && ((ShopGoodsModel) obj).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    protected ShopGoodsModel(Parcel in) {
        this.id = in.readInt();
        this.regNo = in.readString();
        this.name = in.readString();
        this.picUrl = in.readString();
        this.detailUrl = in.readString();
    }

    public static final Parcelable.Creator<ShopGoodsModel> CREATOR = new Parcelable.Creator<ShopGoodsModel>() {
        @Override
        public ShopGoodsModel createFromParcel(Parcel source) {
            return new ShopGoodsModel(source);
        }

        @Override
        public ShopGoodsModel[] newArray(int size) {
            return new ShopGoodsModel[size];
        }
    };
}
