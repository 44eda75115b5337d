/*
 * A small Parcelable holding a delivery type, a count and a price, written and read back in
 * exactly that order.
 */
package com.zaldetix.xy.store.expert.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DeliveryModel implements Parcelable {
    public int type = 0;
    public int count;
    public double price;

    public DeliveryModel() {
    }

    /**
     * Must read type, count and price in the order writeToParcel writes them, or the values shift
     * into the wrong fields.
     */
    protected DeliveryModel(Parcel in) {
        type = in.readInt();
        count = in.readInt();
        price = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(count);
        dest.writeDouble(price);
    }

    public static final Parcelable.Creator<DeliveryModel> CREATOR = new Parcelable.Creator<DeliveryModel>() {
        public DeliveryModel createFromParcel(Parcel in) {
            return new DeliveryModel(in);
        }

        public DeliveryModel[] newArray(int size) {
            return new DeliveryModel[size];
        }
    };
}
