/*
 * Describes one shop picture, built either from a JSON object in ShopModel.parseJson's picture
 * list or from a parcel. Both parcel directions use the same field order.
 */
package com.zaldetix.xy.shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ShopPicModel implements Parcelable {
    public String pic = "";
    public String picUrl = "";
    public String picThumb = "";
    private boolean isLogo = false;

    /**
     * optString without a default yields an empty string for a missing key. A null json throws
     * inside the try, so the fields keep their initial empty or false values and the object is
     * still created.
     */
    public ShopPicModel(JSONObject json) {
        try {
            pic = json.optString("pic");
            picUrl = json.optString("picUrl");
            picThumb = json.optString("picThumb");
            isLogo = json.optBoolean("isLogo");
        } catch (Exception e) {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected ShopPicModel(Parcel in) {
        pic = in.readString();
        picUrl = in.readString();
        picThumb = in.readString();
        isLogo = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pic);
        dest.writeString(picUrl);
        dest.writeString(picThumb);
        dest.writeByte((byte) (isLogo ? 1 : 0));
    }

    public static final Creator<ShopPicModel> CREATOR = new Creator<ShopPicModel>() {
        @Override
        public ShopPicModel createFromParcel(Parcel in) {
            return new ShopPicModel(in);
        }

        @Override
        public ShopPicModel[] newArray(int size) {
            return new ShopPicModel[size];
        }
    };

}
