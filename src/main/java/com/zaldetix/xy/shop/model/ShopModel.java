/*
 * Holds one shop's data from three sources: parseJson fills it from a server JSON object, the
 * Parcel constructor and writeToParcel carry it between Android components, and ShopMarker writes
 * mapStyle while drawing map markers. parseJson builds the nested comment, picture, goods and
 * promotion lists by passing each array element to that model's JSON constructor. formatDistance
 * turns the stored coordinates into display text through the map library's distance function, and
 * getRating halves the stored score. The parcel read and write orders must stay identical.
 */
package com.zaldetix.xy.shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zaldetix.xy.user.model.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopModel implements Parcelable {
    public ArrayList<ShopPicModel> pics = new ArrayList<ShopPicModel>();
    public ArrayList<ShopGoodsModel> goods = new ArrayList<ShopGoodsModel>();
    public ArrayList<ShopPromotionModel> promotions = new ArrayList<ShopPromotionModel>();
    public UserModel user = new UserModel();

    public int sellerId;
    public int shopId;
    public String name = "";
    public String address = "";
    public String phone = "";
    public String contact = "";
    public String logo = "http://app.example/static/images/icon-120.png";
    public String licence = "http://app.example/static/images/icon-120.png";
    public double lat;
    public double lon;
    public boolean vip;
    public boolean hasReward;
    /**
     * parseJson leaves this untouched, so it keeps its current value; ShopMarker sets 1 or 2, and
     * the parcel carries it.
     */
    public int mapStyle = 0; // 0为默认，1为普通，2为高亮
    public String province = "";
    public String city = "";
    public String district = "";

    private int uid;
    private ArrayList<ShopCmtModel> comments = new ArrayList<ShopCmtModel>();
    public int commentCount;
    private String intro = "";
    private String herbicide = "";
    private String insecticide = "";
    private String fungicide = "";
    private String fertilizer = "";
    private String seeds = "";
    private float rate; // 店铺评分, 实际评分为其一半
    private long createTime;

    public ShopModel() {

    }

    public ShopModel(JSONObject json) {
        parseJson(json);
    }

    /**
     * 使用百度地图的计算距离
     */
    private double distanceFrom(double lat, double lon) {
        // formatDistance treats the result as metres between the given point and this shop's
        // stored point.
        return DistanceUtil.getDistance(new LatLng(lat, lon), new LatLng(this.lat, this.lon));
    }

    /**
     * 获取实际的店铺评分, 浮点数
     */
    public float getRating() {
        return rate / 2;
    }

    /**
     * 以公里或米为单位显示距离
     */
    public String formatDistance(double lat, double lon) {
        String text = "";
        // If the shop's lat or lon is zero, negative or NaN, the result is an empty string and no
        // distance is measured; optDouble gives NaN when the key is missing.
        if (this.lat > 0 && this.lon > 0) {
            double distance = distanceFrom(lat, lon);
            // Above 1000 the text is in kilometres with two decimals, e.g. 2500 gives 2.50.
            // Exactly 1000 falls to the metre branch as 1000.00, and 10 or less gives the nearby
            // text with no number.
            if (distance > 1000) {
                text = String.format("距离%.2f千米 ", distance / 1000);
            } else if (distance > 10) {
                text = String.format("距离%.2f米 ", distance);
            } else {
                text = "就在你身边";
            }
        }
        return text;
    }

    /**
     * Overwrites every scalar field except mapStyle, with missing keys giving 0, false, NaN for
     * coordinates, or empty strings, so logo and licence lose their default value when absent. Any
     * exception silently ends the remaining steps, and fields after the failing one keep their
     * earlier values.
     */
    public void parseJson(JSONObject json) {
        try {
            shopId = json.optInt("id");
            uid = json.optInt("uid");
            sellerId = json.optInt("sid");
            name = json.optString("name", "");
            contact = json.optString("contact", "");
            intro = json.optString("intro", "");
            address = json.optString("address", "");
            province = json.optString("prov", "");
            city = json.optString("city", "");
            district = json.optString("district", "");
            lat = json.optDouble("lat");
            lon = json.optDouble("lon");
            phone = json.optString("phone", "");
            herbicide = json.optString("chucaoji", "");
            insecticide = json.optString("shachongji", "");
            fungicide = json.optString("shajunji", "");
            fertilizer = json.optString("huafei", "");
            seeds = json.optString("zhongzi", "");
            // The JSON score is an integer stored as a float, so getRating can return halves: 7
            // gives 3.5.
            rate = json.optInt("rate");
            commentCount = json.optInt("comment_count");
            logo = json.optString("logo", "");
            licence = json.optString("licence", "");
            createTime = json.optLong("create_time");
            user.parseJson(json.optJSONObject("user"));
            vip = json.optBoolean("vip");
            hasReward = json.optBoolean("hasReward");

            // Each list is replaced only when its array key is present. A missing key keeps the
            // list from an earlier parse or parcel, while an empty array clears it.
            JSONArray jarray = json.optJSONArray("commentList");
            if (jarray != null) {
                comments.clear();
                for (int i = 0; i < jarray.length(); i++) {
                    // optJSONObject returns null for an element that is not an object, and the
                    // element's constructor receives that null.
                    ShopCmtModel cmt = new ShopCmtModel(jarray.optJSONObject(i));
                    comments.add(cmt);
                }
            }

            jarray = json.optJSONArray("piclist");
            if (jarray != null) {
                pics.clear();
                for (int i = 0; i < jarray.length(); i++) {
                    ShopPicModel pic = new ShopPicModel(jarray.optJSONObject(i));
                    pics.add(pic);
                }
            }

            jarray = json.optJSONArray("goods");
            if (jarray != null) {
                goods.clear();
                for (int i = 0; i < jarray.length(); i++) {
                    ShopGoodsModel good = new ShopGoodsModel(jarray.optJSONObject(i));
                    goods.add(good);
                }
            }

            jarray = json.optJSONArray("promotions");
            if (jarray != null) {
                promotions.clear();
                for (int i = 0; i < jarray.length(); i++) {
                    ShopPromotionModel promotion = new ShopPromotionModel(jarray.optJSONObject(i));
                    promotions.add(promotion);
                }
            }
        } catch (Exception e) {
        }
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read in exactly the order writeToParcel writes. A new field has to go at the same
     * position in both, or every later value is read from the wrong bytes.
     */
    protected ShopModel(Parcel in) {
        pics = in.createTypedArrayList(ShopPicModel.CREATOR);
        goods = in.createTypedArrayList(ShopGoodsModel.CREATOR);
        promotions = in.createTypedArrayList(ShopPromotionModel.CREATOR);
        // The class loader lets readParcelable find UserModel's CREATOR.
        user = in.readParcelable(UserModel.class.getClassLoader());
        comments = in.createTypedArrayList(ShopCmtModel.CREATOR);
        sellerId = in.readInt();
        shopId = in.readInt();
        name = in.readString();
        address = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        phone = in.readString();
        contact = in.readString();
        commentCount = in.readInt();
        logo = in.readString();
        licence = in.readString();
        // Booleans travel as one byte: 1 for true, 0 for false.
        vip = in.readByte() != 0;
        hasReward = in.readByte() != 0;
        mapStyle = in.readInt();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        uid = in.readInt();
        intro = in.readString();
        herbicide = in.readString();
        insecticide = in.readString();
        fungicide = in.readString();
        fertilizer = in.readString();
        seeds = in.readString();
        rate = in.readFloat();
        createTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(pics);
        dest.writeTypedList(goods);
        dest.writeTypedList(promotions);
        // Written with its class name so readParcelable can rebuild it.
        dest.writeParcelable(user, 0);
        dest.writeTypedList(comments);
        dest.writeInt(sellerId);
        dest.writeInt(shopId);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeString(phone);
        dest.writeString(contact);
        dest.writeInt(commentCount);
        dest.writeString(logo);
        dest.writeString(licence);
        dest.writeByte((byte) (vip ? 1 : 0));
        dest.writeByte((byte) (hasReward ? 1 : 0));
        dest.writeInt(mapStyle);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeInt(uid);
        dest.writeString(intro);
        dest.writeString(herbicide);
        dest.writeString(insecticide);
        dest.writeString(fungicide);
        dest.writeString(fertilizer);
        dest.writeString(seeds);
        dest.writeFloat(rate);
        dest.writeLong(createTime);
    }

    /**
     * Lets the Android framework rebuild shops from a parcel; newArray only allocates.
     */
    public static final Creator<ShopModel> CREATOR = new Creator<ShopModel>() {
        @Override
        public ShopModel createFromParcel(Parcel in) {
            return new ShopModel(in);
        }

        @Override
        public ShopModel[] newArray(int size) {
            return new ShopModel[size];
        }
    };
}
