/*
 * Represents one order as sent by the server: totals, state flags, shop, address and a list of
 * order lines. parse fills the scalar fields, then the shop and address, then walks the lines
 * array, building an OrdelDetailsModel for each and summing their amounts into quantity. The
 * parcel form uses Parcelable for the shop and lines and Java serialization for the address.
 * Equality and hash use only orderId.
 */
package com.zaldetix.xy.store.expert.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetix.xy.shop.model.ShopModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersModel implements Parcelable {
    public int orderId;
    public String code;
    public double rebate;
    public int state;
    public long createTime;
    public double money;
    public double fee;
    public String payTicket;
    public int delivery;
    public boolean canReturn;
    public boolean couponAble;
    public String csp;
    public ShopModel shop;
    public AddressModel address;
    /**
     * The total item count across all lines, derived in parse rather than read from JSON.
     */
    public int quantity;
    /**
     * Starts empty, so an order with no lines still has a usable list.
     */
    public ArrayList<OrdelDetailsModel> details = new ArrayList<>();

    public OrdersModel() {
    }

    public OrdersModel(JSONObject jo) {
        parse(jo);
    }

    private void parse(JSONObject response) {
        try {
            orderId = response.optInt("id");
            code = response.optString("code");
            // optDouble yields NaN for missing numeric keys, so an absent rebate, money or fee
            // becomes NaN rather than 0.
            rebate = response.optDouble("rebate");
            state = response.optInt("state");
            createTime = response.optLong("ctime");
            money = response.optDouble("money");
            fee = response.optDouble("fee");
            payTicket = response.optString("payTicket");
            delivery = response.optInt("delivery");
            canReturn = response.optBoolean("canReturn");
            couponAble = response.optBoolean("couponAble");
            csp = response.optString("csp");
            shop = new ShopModel(response.optJSONObject("shop"));
            address = new AddressModel(response.optJSONObject("addr"));

            // A missing lines array makes length() throw; the catch below ends parse quietly,
            // leaving details empty and quantity at 0.
            JSONArray array = response.optJSONArray("lines");
            for (int i = 0; i < array.length(); ++i) {
                OrdelDetailsModel odm = new OrdelDetailsModel(array.getJSONObject(i));
                // Example: lines with amounts 2 and 3 give quantity 5. A non-object element stops
                // the loop and keeps the lines already added.
                quantity += odm.amount;
                details.add(odm);
            }

        } catch (Throwable e) {

        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof OrdersModel)
            return ((OrdersModel) obj).orderId == orderId;
        return false;
    }

    @Override
    public int hashCode() {
        return orderId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderId);
        dest.writeString(code);
        dest.writeDouble(rebate);
        dest.writeInt(state);
        dest.writeLong(createTime);
        dest.writeDouble(money);
        dest.writeDouble(fee);
        dest.writeString(payTicket);
        dest.writeInt(delivery);
        dest.writeByte((byte) (canReturn ? 1 : 0));
        dest.writeByte((byte) (couponAble ? 1 : 0));
        dest.writeString(csp);
        dest.writeParcelable(shop, flags);
        // AddressModel implements only Serializable, so it goes through writeSerializable and is
        // cast back on read.
        dest.writeSerializable(address);
        dest.writeInt(this.quantity);
        dest.writeTypedList(details);
    }

    protected OrdersModel(Parcel in) {
        orderId = in.readInt();
        code = in.readString();
        rebate = in.readDouble();
        state = in.readInt();
        createTime = in.readLong();
        money = in.readDouble();
        fee = in.readDouble();
        payTicket = in.readString();
        delivery = in.readInt();
        canReturn = in.readByte() != 0;
        couponAble = in.readByte() != 0;
        csp = in.readString();
        shop = in.readParcelable(ShopModel.class.getClassLoader());
        address = (AddressModel) in.readSerializable();
        quantity = in.readInt();
        // Pairs with writeTypedList and rebuilds each line through OrdelDetailsModel.CREATOR.
        details = in.createTypedArrayList(OrdelDetailsModel.CREATOR);
    }

    public static final Parcelable.Creator<OrdersModel> CREATOR = new Parcelable.Creator<OrdersModel>() {
        public OrdersModel createFromParcel(Parcel in) {
            return new OrdersModel(in);
        }

        public OrdersModel[] newArray(int size) {
            return new OrdersModel[size];
        }
    };

}
