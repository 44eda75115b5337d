package com.zaldetix.xy.eshop.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A banner of the mall header. type 1 opens linkUrl in the web view, 2 the article targetId and
 * 4 the product targetId.
 */
public class ShopBannerModel implements Parcelable {
    public static final Parcelable.Creator<ShopBannerModel> CREATOR = new Parcelable.Creator<ShopBannerModel>() {
        @Override
        public ShopBannerModel createFromParcel(Parcel source) {
            return new ShopBannerModel(source);
        }

        @Override
        public ShopBannerModel[] newArray(int size) {
            return new ShopBannerModel[size];
        }
    };
    public int type;
    public int targetId;
    public String imageUrl;
    public String linkUrl;

    public ShopBannerModel(JSONObject obj) {
        try {
            type = obj.optInt("type");
            targetId = obj.optInt("targetid");
            imageUrl = obj.optString("imageurl");
            linkUrl = obj.optString("linkurl");
        } catch (Exception e) {
        }
    }

    protected ShopBannerModel(Parcel in) {
        this.type = in.readInt();
        this.targetId = in.readInt();
        this.imageUrl = in.readString();
        this.linkUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.targetId);
        dest.writeString(this.imageUrl);
        dest.writeString(this.linkUrl);
    }
}
