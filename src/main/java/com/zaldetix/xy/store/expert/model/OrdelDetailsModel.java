/*
 * One order line: quantity, price strings, state and the product it refers to, parsed from JSON
 * and parcelled together with its nested ProductModel. Equality and hash use only the line id, so
 * collections treat lines with the same id as duplicates.
 */
package com.zaldetix.xy.store.expert.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class OrdelDetailsModel implements Parcelable {
    public int orderLineId;
    public int amount;
    public String price;
    public String money;
    public int state;

    public ProductModel product;

    public OrdelDetailsModel() {
    }

    public OrdelDetailsModel(JSONObject jo) {
        parse(jo);
    }

    private void parse(JSONObject response) {
        try {
            // The line's own id key is stored as orderLineId, separate from the product id inside
            // goods.
            orderLineId = response.optInt("id");
            amount = response.optInt("amount");
            price = response.optString("price");
            money = response.optString("money");
            state = response.optInt("state");
            // When goods is missing, the ProductModel constructor still runs with null; its parse
            // swallows the failure, so product is a non-null model with default values.
            product = new ProductModel(response.optJSONObject("goods"));
        } catch (Throwable e) {
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof OrdelDetailsModel)
            return ((OrdelDetailsModel) obj).orderLineId == orderLineId;
        return false;
    }

    @Override
    public int hashCode() {
        return orderLineId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderLineId);
        dest.writeInt(amount);
        dest.writeString(price);
        dest.writeString(money);
        dest.writeInt(state);
        // The product is written in its own Parcelable layout and read back with ProductModel's
        // class loader in the constructor below.
        dest.writeParcelable(product, flags);
    }

    protected OrdelDetailsModel(Parcel in) {
        orderLineId = in.readInt();
        amount = in.readInt();
        price = in.readString();
        money = in.readString();
        state = in.readInt();
        product = in.readParcelable(ProductModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<OrdelDetailsModel> CREATOR = new Parcelable.Creator<OrdelDetailsModel>() {
        public OrdelDetailsModel createFromParcel(Parcel in) {
            return new OrdelDetailsModel(in);
        }

        public OrdelDetailsModel[] newArray(int size) {
            return new OrdelDetailsModel[size];
        }
    };

}
