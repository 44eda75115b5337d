/*
 * Carries a tab item's id, tag and type. It can be built from JSON or passed between components as
 * a Parcelable. The parcel constructor reads the fields in the same order writeToParcel writes
 * them: type, tag, id.
 */
package com.zaldetix.xy.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class BaseTabItemModel implements Parcelable {
    public int id;
    public String tag = "";
    public int type ;

    public BaseTabItemModel() {
    }

    /**
     * tag is read before id, so a missing or non-integer id keeps the tag and leaves id at 0. The
     * exception is swallowed. type is never read from JSON and stays 0.
     */
    public BaseTabItemModel(JSONObject json) {
        try {
            tag = json.optString("tag");
            id = json.getInt("id");
        }catch (Throwable e){
        }
    }

    /**
     * The read order must match writeToParcel exactly, or the fields shift into each other.
     */
    protected BaseTabItemModel(Parcel in) {
        type = in.readInt();
        tag = in.readString();
        id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(tag);
        dest.writeInt(id);
    }

    public static final Creator<BaseTabItemModel> CREATOR = new Creator<BaseTabItemModel>() {
        @Override
        public BaseTabItemModel createFromParcel(Parcel in) {
            return new BaseTabItemModel(in);
        }

        @Override
        public BaseTabItemModel[] newArray(int size) {
            return new BaseTabItemModel[size];
        }
    };
}
