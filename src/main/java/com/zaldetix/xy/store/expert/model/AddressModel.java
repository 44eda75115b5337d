/*
 * Holds one address read from a JSON object, compared and hashed by its id alone. parse copies
 * each field with the lenient opt getters, so a missing key leaves a default value instead of
 * throwing. The Parcel constructor restores the same fields plus the edit flag from a fixed read
 * order.
 */
package com.zaldetix.xy.store.expert.model;

import android.os.Parcel;

import java.io.Serializable;

import org.json.JSONObject;

public class AddressModel implements Serializable {

    public int id;
    public int uid;
    public String contact;
    public String province;
    public String city;
    public String district;
    public String addr;
    public boolean isdef;
    public String tel;
    public String fullAddr;
    public double lat;
    public double lng;
    public long ctime;

    /**
     * Not read from JSON; only callers or the Parcel constructor set it.
     */
    public boolean isEditMode = false;

    public AddressModel() {
    }

    public AddressModel(JSONObject response) {
        parse(response);
    }

    @Override
    public boolean equals(Object obj) {
        // Two addresses with the same id are equal even when their text differs, and hashCode
        // returns that id to match.
        if (obj instanceof AddressModel)
            return ((AddressModel) obj).id == id;
        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public void parse(JSONObject response) {
        try {
            id = response.optInt("id");
            uid = response.optInt("uid");
            contact = response.optString("contact");
            province = response.optString("province");
            city = response.optString("city");
            district = response.optString("district");
            addr = response.optString("addr");
            tel = response.optString("tel");
            isdef = response.optBoolean("isdef");
            // optDouble gives NaN when the key is absent, so a missing position becomes NaN rather
            // than 0.
            lat = response.optDouble("lat");
            lng = response.optDouble("lng");
            fullAddr = response.optString("fullAddr");
            ctime = response.optLong("ctime");
        } catch (Throwable ex) {
            // ignore
        }
    }

    /**
     * Reads in a fixed sequence, so whatever writes the parcel must use the same order; a nonzero
     * byte becomes true.
     */
    protected AddressModel(Parcel in) {
        id = in.readInt();
        uid = in.readInt();
        contact = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        addr = in.readString();
        isdef = in.readByte() != 0;
        tel = in.readString();
        fullAddr = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        ctime = in.readLong();
        isEditMode = in.readByte() != 0;
    }
}
