/*
 * Carries one shop promotion, filled from JSON or a parcel, with equality decided by id alone so
 * collections treat two promotions with the same id as one.
 */
package com.zaldetix.xy.shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ShopPromotionModel implements Parcelable {
    public int id;
    public String title;
    public String description;

    public ShopPromotionModel() {

    }

    /**
     * Parsing sets missing title or description keys to empty strings, whereas the no-argument
     * constructor leaves them null. A null json is swallowed, leaving id 0 and both strings null.
     */
    public ShopPromotionModel(JSONObject json) {
        parseJson(json);
    }

    public void parseJson(JSONObject json) {
        try {
            id = json.optInt("id");
            title = json.optString("title");
            description = json.optString("description");
        } catch (Throwable e) {
        }
    }

    protected ShopPromotionModel(Parcel in) {
        id = in.readInt();
        title = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(description);
    }

    public static final Creator<ShopPromotionModel> CREATOR = new Creator<ShopPromotionModel>() {
        @Override
        public ShopPromotionModel createFromParcel(Parcel in) {
            return new ShopPromotionModel(in);
        }

        @Override
        public ShopPromotionModel[] newArray(int size) {
            return new ShopPromotionModel[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Only id is compared, so two unparsed promotions with id 0 are equal; hashCode returns
        // the same id to keep hashed collections consistent.
        if (o instanceof ShopPromotionModel && ((ShopPromotionModel) o).id == id) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }

}
