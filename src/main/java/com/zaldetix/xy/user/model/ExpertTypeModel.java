/*
 * Pairs an expert type code with its text, read from a JSON object's "k" and "v" keys and
 * parcelled as an int followed by a string, the same order the Parcel constructor reads back.
 */
package com.zaldetix.xy.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ExpertTypeModel implements Parcelable {
    public int code = 0;
    public String text = "";

    public ExpertTypeModel() {
    }

    public ExpertTypeModel(JSONObject json) {
        parseJson(json);
    }

    protected ExpertTypeModel(Parcel in) {
        code = in.readInt();
        text = in.readString();
    }

    /**
     * Missing keys yield 0 and "". A null json throws inside the try and is swallowed, leaving the
     * previous values.
     */
    public void parseJson(JSONObject json) {
        try {
            code = json.optInt("k", 0);
            text = json.optString("v", "");
        } catch (Exception ex) {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(text);
    }

    public static final Creator<ExpertTypeModel> CREATOR = new Creator<ExpertTypeModel>() {
        @Override
        public ExpertTypeModel createFromParcel(Parcel in) {
            return new ExpertTypeModel(in);
        }

        @Override
        public ExpertTypeModel[] newArray(int size) {
            return new ExpertTypeModel[size];
        }
    };
}
