/*
 * Holds a category's id and name, filled either from a JSON object or from a Parcel. writeToParcel
 * writes them in the same id-then-name order that the Parcel constructor reads.
 */
package com.zaldetix.xy.eshop.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CategoriesModel implements Parcelable {
    public static final Parcelable.Creator<CategoriesModel> CREATOR = new Parcelable.Creator<CategoriesModel>() {
        @Override
        public CategoriesModel createFromParcel(Parcel source) {
            return new CategoriesModel(source);
        }

        @Override
        public CategoriesModel[] newArray(int size) {
            return new CategoriesModel[size];
        }
    };
    public int id;
    public String name;

    public CategoriesModel() {
    }

    public CategoriesModel(JSONObject obj) {
        parseJson(obj);
    }

    /**
     * optInt and optString give 0 and an empty string for missing keys; a null obj throws inside
     * the try, leaving id 0 and name null.
     */
    private void parseJson(JSONObject obj) {
        try {
            id = obj.optInt("id");
            name = obj.optString("name");
        } catch (Exception e) {
        }
    }

    /**
     * Must read in the order writeToParcel writes.
     */
    protected CategoriesModel(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }
}
