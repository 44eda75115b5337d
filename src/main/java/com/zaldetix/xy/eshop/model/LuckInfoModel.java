package com.zaldetix.xy.eshop.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The "luckinfo" part of a product. Nothing in the app reads a field of it yet, so it carries
 * none; it is built from the JSON object (null when absent) and travels with its product.
 */
public class LuckInfoModel implements Parcelable {
    public static final Parcelable.Creator<LuckInfoModel> CREATOR = new Parcelable.Creator<LuckInfoModel>() {
        @Override
        public LuckInfoModel createFromParcel(Parcel source) {
            return new LuckInfoModel(source);
        }

        @Override
        public LuckInfoModel[] newArray(int size) {
            return new LuckInfoModel[size];
        }
    };

    public LuckInfoModel(JSONObject obj) {
    }

    protected LuckInfoModel(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
