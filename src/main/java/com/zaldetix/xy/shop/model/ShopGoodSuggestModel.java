/*
 * A suggestion response: the queried word, an error number and message, and a list of
 * ShopGoodSuggestItemModel built from the JSON array under list. It is Parcelable, writing the
 * list as a typed list so the item CREATOR can rebuild it.
 */
package com.zaldetix.xy.shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopGoodSuggestModel implements Parcelable {

    public ArrayList<ShopGoodSuggestItemModel> items;
    public String word = "";
    private int errNo;
    private String errMsg = "";

    /**
     * items is created before the try, so it is non-null after this constructor even when json is
     * null or list is absent. A list entry that is not an object still adds an item, built from
     * null, with empty strings and zero ids.
     */
    public ShopGoodSuggestModel(JSONObject json) {
        items = new ArrayList<>();
        try {
            errNo = json.optInt("errNo");
            errMsg = json.optString("errmsg", "");
            word = json.optString("word", "");
            JSONArray array = json.optJSONArray("list");
            if (array != null) {
                items.clear();
                JSONObject item;
                for (int i = 0; i < array.length(); i++) {
                    item = array.optJSONObject(i);
                    items.add(new ShopGoodSuggestItemModel(item));
                }
            }
        } catch (Exception ignore) {
            //ignore
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.items);
        dest.writeString(this.word);
        dest.writeInt(this.errNo);
        dest.writeString(this.errMsg);
    }

    public ShopGoodSuggestModel() {
        items = new ArrayList<>();
    }

    /**
     * createTypedArrayList expects writeTypedList's layout, and the remaining fields follow in the
     * order they were written.
     */
    protected ShopGoodSuggestModel(Parcel in) {
        this.items = in.createTypedArrayList(ShopGoodSuggestItemModel.CREATOR);
        this.word = in.readString();
        this.errNo = in.readInt();
        this.errMsg = in.readString();
    }

    public static final Parcelable.Creator<ShopGoodSuggestModel> CREATOR = new Parcelable.Creator<ShopGoodSuggestModel>() {
        @Override
        public ShopGoodSuggestModel createFromParcel(Parcel source) {
            return new ShopGoodSuggestModel(source);
        }

        @Override
        public ShopGoodSuggestModel[] newArray(int size) {
            return new ShopGoodSuggestModel[size];
        }
    };
}
