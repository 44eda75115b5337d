/*
 * Holds a name and phone number and writes both strings to a Parcel and reads them back in the
 * same order.
 */
package com.zaldetix.xy.base.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ContractInfo implements Parcelable {
    public String name = "";
    public String phone = "";

    public ContractInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes: name, then phone.
     */
    protected ContractInfo(Parcel in) {
        name = in.readString();
        phone = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phone);
    }

    public static final Creator<ContractInfo> CREATOR = new Creator<ContractInfo>() {
        @Override
        public ContractInfo createFromParcel(Parcel in) {
            return new ContractInfo(in);
        }

        @Override
        public ContractInfo[] newArray(int size) {
            return new ContractInfo[size];
        }
    };
}
