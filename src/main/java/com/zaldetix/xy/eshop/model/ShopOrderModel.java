/*
 * Holds one shop order as received from the server: order number, state, price in money and coins,
 * quantity, delivery details, payment ticket, the product and the delivery address. The JSON
 * constructor fills the fields and then derives hours, minutes and seconds from the countdown
 * duration. The Parcel constructor and writeToParcel carry all fields, including those derived
 * parts, between screens. Two orders count as equal when their ids match.
 */
package com.zaldetix.xy.eshop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetix.xy.store.expert.model.AddressModel;

import org.json.JSONObject;

/**
 * <P>Description: e店订单</P>
 *
 */
public class ShopOrderModel implements Parcelable {

    /** ID **/
    public int id;

    /** 订单号 **/
    public String code;

    /** 订单状态 **/
    public int state;

    /** 支付总价 **/
    public double money;

    /** 支付的金币 **/
    public int scores;

    /** 总件数 **/
    public int amount;

    /** 发货物流链接 **/
    public String deliveryUrl;

    /** 发货物流电话 **/
    public String deliveryTelephone;

    /** 发货物流单号 **/
    public String deliveryCode;

    /** 卖家拒接理由 **/
    public String refuseReason;

    /** 商品 **/
    public ProductModel goods;

    /** 收货地址 **/
    public AddressModel address;

    /** 支付方式 **/
    public int payType;

    /** 支付凭证 **/
    public String payTicket;

    /** 倒计时/秒 **/
    public int duration;
    /**
     * hours, minutes and seconds are never read from JSON. splitDuration derives them from
     * duration, and only the Parcel path copies them as they are.
     */
    public int hours;
    public int minutes;
    public int seconds;

    public ShopOrderModel(){

    }

    /**
     * The field order here must mirror writeToParcel exactly. It differs from the declaration
     * order: the three derived time parts come right after duration, and the product and address
     * come last.
     */
    protected ShopOrderModel(Parcel in) {
        id = in.readInt();
        code = in.readString();
        state = in.readInt();
        money = in.readDouble();
        scores = in.readInt();
        amount = in.readInt();
        payType = in.readInt();
        payTicket = in.readString();
        duration = in.readInt();
        hours = in.readInt();
        minutes = in.readInt();
        seconds = in.readInt();
        deliveryUrl = in.readString();
        deliveryTelephone = in.readString();
        deliveryCode = in.readString();
        refuseReason = in.readString();
        goods = in.readParcelable(ProductModel.class.getClassLoader());
        address = (AddressModel)in.readSerializable();
    }

    public static final Creator<ShopOrderModel> CREATOR = new Creator<ShopOrderModel>() {
        @Override
        public ShopOrderModel createFromParcel(Parcel in) {
            return new ShopOrderModel(in);
        }

        @Override
        public ShopOrderModel[] newArray(int size) {
            return new ShopOrderModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(code);
        dest.writeInt(state);
        dest.writeDouble(money);
        dest.writeInt(scores);
        dest.writeInt(amount);
        dest.writeInt(payType);
        dest.writeString(payTicket);
        dest.writeInt(duration);
        dest.writeInt(hours);
        dest.writeInt(minutes);
        dest.writeInt(seconds);
        dest.writeString(deliveryUrl);
        dest.writeString(deliveryTelephone);
        dest.writeString(deliveryCode);
        dest.writeString(refuseReason);
        dest.writeParcelable(goods, flags);
        dest.writeSerializable(address);
    }

    /**
     * Missing keys yield 0 or an empty string, and optDouble yields NaN for a missing money. Any
     * Throwable is swallowed, so a failure keeps the fields set so far, leaves the rest at their
     * defaults and skips splitDuration.
     */
    public ShopOrderModel(JSONObject objJSON) {
        try {
            id = objJSON.optInt("id");
            code = objJSON.optString("code");
            state = objJSON.optInt("state");
            money = objJSON.optDouble("money");
            scores = objJSON.optInt("scores");
            amount = objJSON.optInt("amount");
            payType = objJSON.optInt("paytype");
            payTicket = objJSON.optString("payticket");
            duration = objJSON.optInt("duration");
            deliveryUrl = objJSON.optString("deliveryurl");
            deliveryTelephone = objJSON.optString("deliverytelphone");
            deliveryCode = objJSON.optString("deliverycode");
            refuseReason = objJSON.optString("refusereason");
            goods = new ProductModel(objJSON.optJSONObject("goods"));
            address = new AddressModel(objJSON.optJSONObject("address"));
            splitDuration();
        } catch (Throwable e) {

        }
    }

    /**
     * Splits duration seconds into hours, minutes and seconds; for example, 3725 gives 1, 2, 5. An
     * exact whole hour is rewritten so the countdown starts from 60 seconds: 7200 first gives 2,
     * 0, 0 and then becomes 1, 59, 60. A duration of 0 stays 0, 0, 0.
     */
    private void splitDuration() {
        hours = duration / 3600;
        minutes = (duration % 3600) / 60;
        seconds = (duration % 3600) % 60;

        if (hours > 0 && minutes == 0 && seconds == 0){
            hours--;
            minutes = 59;
            seconds = 60;
        }
    }

    /**
     * Equality and hashCode use only id, so two copies of one order with different states still
     * match.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ShopOrderModel && ((ShopOrderModel) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

}
