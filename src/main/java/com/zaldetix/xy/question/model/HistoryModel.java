/*
 * Holds a piece of history text with read and flagged booleans and passes it between components as
 * a Parcel. Each boolean travels as a single byte, 1 for true and 0 for false, and the read order
 * must match the write order.
 */
package com.zaldetix.xy.question.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryModel implements Parcelable{

    public boolean isRead;
    public String text;
    public boolean isFlagged;

    public static final Creator<HistoryModel> CREATOR = new Creator<HistoryModel>() {
        @Override
        public HistoryModel createFromParcel(Parcel source) {
            return new HistoryModel(source);
        }

        @Override
        public HistoryModel[] newArray(int size) {
            return new HistoryModel[size];
        }
    };

    public HistoryModel() { }

    protected HistoryModel(Parcel in) {
        // Any nonzero byte reads back as true.
        this.isRead = in.readByte() != 0;
        this.text = in.readString();
        this.isFlagged = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(isRead ? (byte) 1 : (byte) 0);
        dest.writeString(this.text);
        dest.writeByte(this.isFlagged ? (byte) 1 : (byte) 0);
    }
}
