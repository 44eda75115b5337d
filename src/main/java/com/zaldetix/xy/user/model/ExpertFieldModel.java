/*
 * Holds one expert field as a numeric code and a display name, read from a JSON object's "k" and
 * "v" keys and passed between Android components as a Parcelable whose write and read order (code,
 * then name) must match.
 */
package com.zaldetix.xy.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ExpertFieldModel implements Parcelable {
    public int fieldCode = 0;
    public String fieldName = "";

    public ExpertFieldModel() {
    }

    public ExpertFieldModel(JSONObject json) {
        parseJson(json);
    }

    protected ExpertFieldModel(Parcel in) {
        fieldCode = in.readInt();
        fieldName = in.readString();
    }

    /**
     * Missing keys give 0 and "". A null json makes optInt throw NullPointerException, which the
     * catch swallows, so the fields keep their current values (0 and "" on a fresh object).
     */
    public void parseJson(JSONObject json) {
        try {
            fieldCode = json.optInt("k", 0);
            fieldName = json.optString("v", "");
        } catch (Exception e) {

        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fieldCode);
        dest.writeString(fieldName);
    }

    public static final Creator<ExpertFieldModel> CREATOR = new Creator<ExpertFieldModel>() {
        @Override
        public ExpertFieldModel createFromParcel(Parcel in) {
            return new ExpertFieldModel(in);
        }

        @Override
        public ExpertFieldModel[] newArray(int size) {
            return new ExpertFieldModel[size];
        }
    };
}
