/*
 * Money offer model built from a server JSON object or restored from a Parcel. When it is built
 * from JSON, parseJson fills the persisted fields and then derives the display fields intMoney and
 * decimalPart from money. Equality depends only on readyMoneyId. The checked flag travels through
 * the Parcel but is never read from JSON.
 */
package com.zaldetix.xy.store.expert.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetix.xy.utils.TimeFormatter;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ReadyMoneyModel implements Parcelable{

    public int readyMoneyId;
    public int userId;
    public String title;
    public double money;
    public double minMoney;
    public String desc;
    public String startTime;
    public String endTime;
    public int state;
    public long createTime;

    //临时字段
    public int intMoney;
    /**
     * Keeps "00" unless splitMoneyDecimal reaches its assignment with a positive scale.
     */
    public String decimalPart = "00";
    public boolean checked = false;

    public ReadyMoneyModel(){}

    public ReadyMoneyModel(JSONObject jsonObj){
        parseJson(jsonObj);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, including intMoney and
     * decimalPart between endTime and state. Reordering either side shifts every later value.
     */
    protected ReadyMoneyModel(Parcel in) {
        readyMoneyId = in.readInt();
        userId = in.readInt();
        title = in.readString();
        money = in.readDouble();
        minMoney = in.readDouble();
        desc = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        intMoney = in.readInt();
        decimalPart = in.readString();
        state = in.readInt();
        createTime = in.readLong();
        checked = in.readByte() != 0;
    }

    /**
     * Works from the string form of money. For example, 12.5 becomes "12.5", which has scale 1, so
     * intMoney is 12 and decimalPart is "5". Likewise 12.0 yields decimalPart "0", not "00".
     */
    private void splitMoneyDecimal(){
        int decimalCount = new BigDecimal(String.valueOf(money)).scale();
        intMoney = (int) money;
        if(decimalCount > 0){
            decimalPart = String.valueOf(money) + "";
            decimalPart = decimalPart.split("\\.")[1];
        }
    }

    /**
     * optDouble returns NaN for a missing money key. new BigDecimal("NaN") then throws inside
     * splitMoneyDecimal, and the catch leaves intMoney 0 and decimalPart "00". The fields assigned
     * before that call are already set.
     */
    private void parseJson(JSONObject jsonObj){
        try{
            readyMoneyId = jsonObj.optInt("id");
            userId = jsonObj.optInt("uid");
            title = jsonObj.optString("title");
            desc = jsonObj.optString("desc");
            money = jsonObj.optDouble("money");
            minMoney = jsonObj.optDouble("minmoney");
            startTime = TimeFormatter.formatDate(jsonObj.optLong("stime"));
            endTime = TimeFormatter.formatDate(jsonObj.optLong("etime"));
            state = jsonObj.optInt("state");
            createTime = jsonObj.optLong("ctime");
            splitMoneyDecimal();
        }catch (Throwable e){

        }

    }

    /**
     * Two instances are equal when their readyMoneyId matches, whatever their other fields or
     * checked state.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ReadyMoneyModel))
            return false;
        ReadyMoneyModel that = (ReadyMoneyModel) obj;
        return that.readyMoneyId == readyMoneyId;
    }

    public static final Creator<ReadyMoneyModel> CREATOR = new Creator<ReadyMoneyModel>() {
        @Override
        public ReadyMoneyModel createFromParcel(Parcel in) {
            return new ReadyMoneyModel(in);
        }

        @Override
        public ReadyMoneyModel[] newArray(int size) {
            return new ReadyMoneyModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(readyMoneyId);
        dest.writeInt(userId);
        dest.writeString(title);
        dest.writeDouble(money);
        dest.writeDouble(minMoney);
        dest.writeString(desc);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeInt(intMoney);
        dest.writeString(decimalPart);
        dest.writeInt(state);
        dest.writeLong(createTime);
        dest.writeByte((byte) (checked ? 1 : 0));
    }
}
