/*
 * Holds a user type as an integer id and a display name, filled either from a JSON object with
 * keys "k" and "v" or from a Parcel. It is Parcelable, so writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.zaldetix.xy.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserTypeModel implements Parcelable {
    /**
     * Stays -1 and "" until a source supplies values, which marks a model that was never filled.
     */
    public int typeId = -1;
    public String typeName = "";

    public UserTypeModel() {
    }

    protected UserTypeModel(Parcel in) {
        typeId = in.readInt();
        // Reads in the order writeToParcel writes (int, then string); changing one order without
        // the other mixes up the fields.
        typeName = in.readString();
    }

    public UserTypeModel(JSONObject json) {
        fromJson(json);
    }

    public void fromJson(JSONObject json) {

        try {
            // optInt falls back to -1 when "k" is missing or not numeric. A null json throws
            // inside the try, is swallowed, and leaves both fields unchanged.
            typeId = json.optInt("k", -1);
            typeName = json.optString("v", "");

        } catch (Exception e) {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeId);
        dest.writeString(typeName);
    }

    public static final Creator<UserTypeModel> CREATOR = new Creator<UserTypeModel>() {
        @Override
        public UserTypeModel createFromParcel(Parcel in) {
            return new UserTypeModel(in);
        }

        @Override
        public UserTypeModel[] newArray(int size) {
            return new UserTypeModel[size];
        }
    };
}
