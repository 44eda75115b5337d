/*
 * One entry of a money-flow record, built from server JSON and passed around as a Parcelable.
 * parse fills only the intro, time, amount and state; remark, extra and the checked flag are
 * carried only by parcels or direct assignment.
 */
package com.zaldetix.xy.store.expert.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 金钱流通明细
 */

public class MoneyDetailModel implements Parcelable {
    public String intro;
    public long createTime;
    public String money;
    public int state;
    public String remark;

    public String extra;
    public boolean checked;

    public MoneyDetailModel() {
    }

    /**
     * A null object makes the first opt call throw; parse swallows it and leaves every field at
     * its default.
     */
    public MoneyDetailModel(JSONObject jo) {
        parse(jo);
    }
    protected MoneyDetailModel(Parcel in) {
        intro = in.readString();
        createTime = in.readLong();
        money = in.readString();
        state = in.readInt();
        remark = in.readString();
        extra = in.readString();
        checked = in.readByte() != 0;
    }

    private void parse(JSONObject jsonObject){
        try{
            intro = jsonObject.optString("intro");
            // The JSON key is ctime, while the field is createTime.
            createTime = jsonObject.optLong("ctime");
            money = jsonObject.optString("money");
            state = jsonObject.optInt("state");
        }catch (Throwable e){

        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(intro);
        dest.writeLong(createTime);
        dest.writeString(money);
        dest.writeInt(state);
        // The order here must mirror the Parcel constructor field for field.
        dest.writeString(remark);
        dest.writeString(extra);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    public static final Parcelable.Creator<MoneyDetailModel> CREATOR = new Parcelable.Creator<MoneyDetailModel>() {
        public MoneyDetailModel createFromParcel(Parcel in) {
            return new MoneyDetailModel(in);
        }

        public MoneyDetailModel[] newArray(int size) {
            return new MoneyDetailModel[size];
        }
    };

}
