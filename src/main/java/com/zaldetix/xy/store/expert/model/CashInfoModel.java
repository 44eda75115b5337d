/*
 * Carries the withdrawal screen data: amounts and a tip from server JSON plus nested Alipay and
 * bank card details, passed between components as a Parcelable. The no-argument constructor
 * creates both nested models because parse writes into them rather than replacing them.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.zaldetix.xy.store.expert.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 提现展示
 */

public class CashInfoModel implements Parcelable {

    public String money;
    public String withdrawableMoney;
    public String accountInfo;
    public String realName;
    public String unit;
    public boolean lossPwd;

    public String drawTip;
    public AlipayInfoModel alipayInfo;
    public BankCardInfoModel bankCardInfo;

    public CashInfoModel() {
        alipayInfo = new AlipayInfoModel();
        bankCardInfo = new BankCardInfoModel();
    }

    protected CashInfoModel(Parcel in) {
        money = in.readString();
        withdrawableMoney = in.readString();
        accountInfo = in.readString();
        realName = in.readString();
        unit = in.readString();
        lossPwd = in.readByte() != 0;
        drawTip = in.readString();
        // Nested models are read back with their own class loaders, in the same position
        // writeToParcel wrote them.
        alipayInfo = in.readParcelable(AlipayInfoModel.class.getClassLoader());
        bankCardInfo = in.readParcelable(BankCardInfoModel.class.getClassLoader());
    }


    /**
     * Only money, amoney, drawtip, losspwd and the two nested objects come from JSON; accountInfo,
     * realName and unit keep whatever callers set. An exception is swallowed, so fields set before
     * it keep their new values and later steps, such as the bank card after a failed Alipay parse,
     * are skipped.
     */
    public void parse(JSONObject response) {
        try {
            money = response.optString("money");
            withdrawableMoney = response.optString("amoney");
            drawTip = response.optString("drawtip");
            lossPwd = response.optBoolean("losspwd");
            // Needs alipayInfo to be non-null, which the no-argument constructor ensures;
            // optJSONObject yields null when the key is missing.
            alipayInfo.parse(response.optJSONObject("alipay"));
            bankCardInfo.parse(response.optJSONObject("card"));
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(money);
        dest.writeString(withdrawableMoney);
        dest.writeString(accountInfo);
        dest.writeString(realName);
        dest.writeString(unit);
        dest.writeByte((byte) (lossPwd ? 1 : 0));
        dest.writeString(drawTip);
        dest.writeParcelable(alipayInfo, flags);
        dest.writeParcelable(bankCardInfo, flags);
    }

    public static final Parcelable.Creator<CashInfoModel> CREATOR = new Parcelable.Creator<CashInfoModel>() {
        public CashInfoModel createFromParcel(Parcel in) {
            return new CashInfoModel(in);
        }

        public CashInfoModel[] newArray(int size) {
            return new CashInfoModel[size];
        }
    };
}
