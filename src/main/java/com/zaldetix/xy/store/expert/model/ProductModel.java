/*
 * Describes a product with its pictures, pricing, warehouse, review state and payment flags,
 * parsed from server JSON and carried between screens as a Parcelable. The three picture lists are
 * filled from separate JSON arrays, and toPicModels joins them by index into PicModel objects.
 * writeToParcel and the Parcel constructor must keep the same field sequence, including the
 * checked flag that JSON never sets. Equality and hash use only productId.
 */
package com.zaldetix.xy.store.expert.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetix.xy.base.model.PicModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductModel implements Parcelable {
    public int productId;
    public String name;
    /**
     * pics, picUrls and picThumbs are used as parallel lists: index i in each describes the same
     * picture.
     */
    public ArrayList<String> pics = new ArrayList<>();
    public ArrayList<String> picUrls = new ArrayList<>();
    public ArrayList<String> picThumbs = new ArrayList<>();
    public String vender;
    public String addition;
    public String spec;
    public String ingredients;

    public double price;
    public String uom;
    public double rebate;

    public int shop;
    public int warehouseId;
    public int warehouseType;

    public int state;
    public String reason;
    public long applyTime;

    public int distance;
    public String fare;

    public boolean wxPay;
    public boolean alipayEnabled;
    public boolean nyPay;
    public boolean freeShip;

    public boolean checked;

    public ProductModel() {
    }

    public ProductModel(JSONObject jo) {
        parse(jo);
    }


    /**
     * Walks pics and reads the same index from picThumbs and picUrls, so both must be at least as
     * long as pics. With three ids and two thumbs, the third pass throws
     * IndexOutOfBoundsException, which nothing here catches.
     */
    public ArrayList<PicModel> toPicModels() {
        ArrayList<PicModel> products = new ArrayList<>();
        for (int i = 0; i < pics.size(); ++i) {
            PicModel pm = new PicModel();
            pm.id = pics.get(i);
            pm.thumbLink = picThumbs.get(i);
            pm.srcLink = picUrls.get(i);
            products.add(pm);
        }
        return products;
    }

    /**
     * Appends to the existing lists instead of clearing them, so parsing twice into one instance
     * repeats the pictures. Any exception ends parsing silently and leaves the later fields at
     * their previous values; a null jo throws at the first call and changes nothing.
     */
    public void parse(JSONObject jo) {
        try {
            productId = jo.optInt("id");
            name = jo.optString("name");

            JSONArray pics = jo.optJSONArray("pics");
            // A missing array is skipped and that list stays as it was.
            if (pics != null) for (int i = 0; i < pics.length(); ++i) {
                this.pics.add(pics.getString(i));
            }

            JSONArray picUrls = jo.optJSONArray("picUrls");
            if (picUrls != null) for (int i = 0; i < picUrls.length(); ++i) {
                this.picUrls.add(picUrls.getString(i));
            }

            JSONArray picThumbs = jo.optJSONArray("picThumbs");

            if (picThumbs != null) for (int i = 0; i < picThumbs.length(); ++i) {
                this.picThumbs.add(picThumbs.getString(i));
            }

            vender = jo.optString("vender");
            spec = jo.optString("spec");
            addition = jo.optString("addition");
            price = jo.optDouble("price");
            uom = jo.optString("uom");
            rebate = jo.optDouble("rebate");

            shop = jo.optInt("shop");
            // The short JSON keys wid and wtype map to the warehouse fields; atime below maps to
            // applyTime.
            warehouseId = jo.optInt("wid");
            warehouseType = jo.optInt("wtype");

            state = jo.optInt("state");
            reason = jo.optString("reason");
            applyTime = jo.optLong("atime");

            fare = jo.optString("fare");
            distance = jo.optInt("distance");

            wxPay = jo.optBoolean("wxpay");
            alipayEnabled = jo.optBoolean("alipay");
            nyPay = jo.optBoolean("nypay");
            freeShip = jo.optBoolean("freeship");
            ingredients = jo.optString("ingredients");
        } catch (Throwable e) {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ProductModel)
            return ((ProductModel) obj).productId == productId;
        return false;
    }

    @Override
    public int hashCode() {
        return productId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(productId);
        dest.writeString(name);
        dest.writeStringList(pics);
        dest.writeStringList(picUrls);
        dest.writeStringList(picThumbs);
        dest.writeString(vender);
        dest.writeString(addition);
        dest.writeString(spec);
        dest.writeString(ingredients);
        dest.writeDouble(price);
        dest.writeString(uom);
        dest.writeDouble(rebate);

        dest.writeInt(shop);
        dest.writeInt(warehouseId);
        dest.writeInt(warehouseType);

        dest.writeInt(state);
        dest.writeString(reason);
        dest.writeLong(applyTime);

        dest.writeInt(distance);
        dest.writeString(fare);

        // Booleans are written as single bytes, 1 or 0, and read back with nonzero meaning true.
        dest.writeByte((byte) (wxPay ? 1 : 0));
        dest.writeByte((byte) (alipayEnabled ? 1 : 0));
        dest.writeByte((byte) (nyPay ? 1 : 0));
        dest.writeByte((byte) (freeShip ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    protected ProductModel(Parcel in) {
        productId = in.readInt();
        name = in.readString();
        // Each call returns a fresh list that replaces the initial empty one.
        pics = in.createStringArrayList();
        picUrls = in.createStringArrayList();
        picThumbs = in.createStringArrayList();
        vender = in.readString();
        addition = in.readString();
        spec = in.readString();
        ingredients = in.readString();

        price = in.readDouble();
        uom = in.readString();
        rebate = in.readDouble();

        shop = in.readInt();
        warehouseId = in.readInt();
        warehouseType = in.readInt();

        state = in.readInt();
        reason = in.readString();
        applyTime = in.readLong();

        distance = in.readInt();
        fare = in.readString();

        wxPay = in.readByte() != 0;
        alipayEnabled = in.readByte() != 0;
        nyPay = in.readByte() != 0;
        freeShip = in.readByte() != 0;
        // checked is read last, matching writeToParcel; any new field needs the same position on
        // both sides.
        checked = in.readByte() != 0;
    }

    public static final Creator<ProductModel> CREATOR = new Creator<ProductModel>() {
        public ProductModel createFromParcel(Parcel in) {
            return new ProductModel(in);
        }

        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };

}
