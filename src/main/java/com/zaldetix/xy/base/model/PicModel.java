/*
 * Describes one picture by id and by remote and local paths for its thumbnail and full-size image.
 * It is Parcelable for passing between Android components and Serializable for plain Java
 * serialization. Two instances are equal only when all five strings match, and the hash uses only
 * the id.
 */
package com.zaldetix.xy.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PicModel implements Parcelable, Serializable {
    public String id = "";
    public String thumbLink = "";
    public String srcLink = "";
    public String thumbPath = "";
    public String srcPath = "";

    public PicModel() {
    }

    /**
     * Fields are read in the exact order writeToParcel writes them.
     */
    protected PicModel(Parcel in) {
        id = in.readString();
        thumbLink = in.readString();
        srcLink = in.readString();
        thumbPath = in.readString();
        srcPath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof PicModel){
            PicModel m = ((PicModel)obj);
            // Every field must match, so two models with the same id but different paths are not
            // equal.
            return  id.equals(m.id)
                    && thumbLink.equals(m.thumbLink)
                    && srcLink.equals(m.srcLink)
                    && thumbPath.equals(m.thumbPath)
                    && srcPath.equals(m.srcPath);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Only the id is hashed. Equal models always share an id, so they share a hash. Models
        // that differ only in their paths collide in hash-based collections.
        return id.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(thumbLink);
        dest.writeString(srcLink);
        dest.writeString(thumbPath);
        dest.writeString(srcPath);
    }

    public static final Creator<PicModel> CREATOR = new Creator<PicModel>() {
        @Override
        public PicModel createFromParcel(Parcel in) {
            return new PicModel(in);
        }

        @Override
        public PicModel[] newArray(int size) {
            return new PicModel[size];
        }
    };
}
