package com.zaldetix.xy.store.expert.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One payment handed to the pay center: the order is named by orderId when positive, otherwise by
 * payTicket. payFrom is the pay source (1 expert order, 2 gold shop) that decides where a
 * successful payment leads.
 */
public class PayModel implements Parcelable {
    public int orderId;
    public String payTicket;
    public int payFrom;
    public double price;
    public int goodsCount;
    public int qid;
    public int msgId;
    public int uid;

    public PayModel() {
    }

    /**
     * Read order must mirror writeToParcel.
     */
    protected PayModel(Parcel in) {
        orderId = in.readInt();
        payTicket = in.readString();
        payFrom = in.readInt();
        price = in.readDouble();
        goodsCount = in.readInt();
        qid = in.readInt();
        msgId = in.readInt();
        uid = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderId);
        dest.writeString(payTicket);
        dest.writeInt(payFrom);
        dest.writeDouble(price);
        dest.writeInt(goodsCount);
        dest.writeInt(qid);
        dest.writeInt(msgId);
        dest.writeInt(uid);
    }

    public static final Parcelable.Creator<PayModel> CREATOR = new Parcelable.Creator<PayModel>() {
        public PayModel createFromParcel(Parcel in) {
            return new PayModel(in);
        }

        public PayModel[] newArray(int size) {
            return new PayModel[size];
        }
    };
}
