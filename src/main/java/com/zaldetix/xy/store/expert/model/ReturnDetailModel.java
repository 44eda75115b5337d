/*
 * Return or refund request model parsed from server JSON or restored from a Parcel. It nests a
 * ProductModel for the goods. Equality and hashCode both use returnId only, so instances behave
 * consistently in hash-based collections.
 */
package com.zaldetix.xy.store.expert.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ReturnDetailModel implements Parcelable{
    public int returnId;// 申请id
    public String code;// 申请code
    public int orderId;// 订单id
    public String orderCode;// 订单code
    public int state;// 当前状态
    public String reason;// 申请原因
    public String feedback;// 处理意见
    public long createTime;// 创建时间
    public ProductModel goods;// 商品
    public int amount;// 数量
    public String channel;


    public ReturnDetailModel(){

    }

    public ReturnDetailModel(JSONObject jsonObject){
        parseJson(jsonObject);
    }

    /**
     * Field order must mirror writeToParcel. The nested goods is read with ProductModel's class
     * loader so that Android can instantiate it.
     */
    protected ReturnDetailModel(Parcel in) {
        returnId = in.readInt();
        code = in.readString();
        orderId = in.readInt();
        orderCode = in.readString();
        state = in.readInt();
        reason = in.readString();
        feedback = in.readString();
        createTime = in.readLong();
        goods = in.readParcelable(ProductModel.class.getClassLoader());
        amount = in.readInt();
        channel = in.readString();
    }

    /**
     * The server keys differ from the field names: "oid", "ocode" and "csp" fill orderId,
     * orderCode and channel. goods is parsed last, so if ProductModel's constructor throws, every
     * scalar field is already set and only goods stays null.
     */
    private void parseJson(JSONObject jsonObj){
        try{
            returnId = jsonObj.optInt("id");
            code = jsonObj.optString("code");
            orderId = jsonObj.optInt("oid");
            orderCode = jsonObj.optString("ocode");
            state = jsonObj.optInt("state");
            reason = jsonObj.optString("reason");
            feedback = jsonObj.optString("feedback");
            createTime = jsonObj.optLong("ctime");
            amount = jsonObj.optInt("amount");
            channel = jsonObj.optString("csp");
            goods = new ProductModel(jsonObj.optJSONObject("goods"));
        }catch (Throwable e){

        }
    }

    /**
     * Lets Android recreate instances through the Parcel constructor.
     */
    public static final Creator<ReturnDetailModel> CREATOR = new Creator<ReturnDetailModel>() {
        @Override
        public ReturnDetailModel createFromParcel(Parcel in) {
            return new ReturnDetailModel(in);
        }

        @Override
        public ReturnDetailModel[] newArray(int size) {
            return new ReturnDetailModel[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ReturnDetailModel))
            return false;
        ReturnDetailModel that = (ReturnDetailModel) obj;
        return that.returnId == returnId;
    }

    @Override
    public int hashCode() {
        return returnId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(returnId);
        dest.writeString(code);
        dest.writeInt(orderId);
        dest.writeString(orderCode);
        dest.writeInt(state);
        dest.writeString(reason);
        dest.writeString(feedback);
        dest.writeLong(createTime);
        dest.writeParcelable(goods, flags);
        dest.writeInt(amount);
        dest.writeString(channel);
    }
}
