/*
 * Carries an amount and a description across a Parcel; writeToParcel and the Parcel constructor
 * use the same int-then-string order.
 */
package com.zaldetix.xy.eshop.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GoldDetailModel implements Parcelable {
    /**
     * These defaults apply only to the no-argument constructor; the Parcel constructor overwrites
     * both.
     */
    public int amount = 0;
    public String description = "";

    public static final Parcelable.Creator<GoldDetailModel> CREATOR = new Parcelable.Creator<GoldDetailModel>() {
        @Override
        public GoldDetailModel createFromParcel(Parcel source) {
            return new GoldDetailModel(source);
        }

        @Override
        public GoldDetailModel[] newArray(int size) {
            return new GoldDetailModel[size];
        }
    };

    public GoldDetailModel() {
    }

    protected GoldDetailModel(Parcel in) {
        this.amount = in.readInt();
        // A null written by writeString comes back as null here, replacing the empty default.
        this.description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.amount);
        dest.writeString(this.description);
    }
}
