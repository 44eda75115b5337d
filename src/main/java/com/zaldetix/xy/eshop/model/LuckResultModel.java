/*
 * Holds one result (order, message, won flag, tip) linked both ways to a previous and a next
 * result. Parceling writes each neighbour with its back link removed and rebuilds that back link
 * on reading, so neighbours round-trip as a doubly linked chain.
 */
package com.zaldetix.xy.eshop.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LuckResultModel implements Parcelable {
    public LuckResultModel previous;
    public LuckResultModel next;
    public ShopOrderModel order;
    public String message;
    public boolean won;
    public String tip;

    public static final Parcelable.Creator<LuckResultModel> CREATOR = new Parcelable.Creator<LuckResultModel>() {
        @Override
        public LuckResultModel createFromParcel(Parcel source) {
            return new LuckResultModel(source);
        }

        @Override
        public LuckResultModel[] newArray(int size) {
            return new LuckResultModel[size];
        }
    };

    public LuckResultModel() {
    }

    protected LuckResultModel(Parcel in) {
        this.previous = in.readParcelable(LuckResultModel.class.getClassLoader());
        this.next = in.readParcelable(LuckResultModel.class.getClassLoader());
        // When B is read and its previous A was written with A.next cut, A arrives with next null,
        // so A.next is set back to B. A link that is already non-null is left alone.
        if (this.previous != null && this.previous.next == null) {
            this.previous.next = this;
        }
        if (this.next != null && this.next.previous == null) {
            this.next.previous = this;
        }
        this.order = in.readParcelable(ShopOrderModel.class.getClassLoader());
        this.message = in.readString();
        // won travels as one byte: 1 for true, 0 for false.
        this.won = in.readByte() != 0;
        this.tip = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each neighbour is written with its link back to this item cut, then the link is put back.
        LuckResultModel back = this.previous != null ? this.previous.next : null;
        // Without the cut, writing B would write A, whose next would write B again, recursing
        // without end.
        if (this.previous != null) this.previous.next = null;
        dest.writeParcelable(this.previous, flags);
        if (this.previous != null) this.previous.next = back;
        back = this.next != null ? this.next.previous : null;
        if (this.next != null) this.next.previous = null;
        dest.writeParcelable(this.next, flags);
        if (this.next != null) this.next.previous = back;
        dest.writeParcelable(this.order, flags);
        dest.writeString(this.message);
        dest.writeByte(this.won ? (byte) 1 : (byte) 0);
        dest.writeString(this.tip);
    }
}
