/*
 * Represents one product built from JSON or a Parcel and derives display text from it. parseJson
 * maps JSON keys onto the public fields and fills three picture lists; getPriceText and
 * getTimeText format the price and start time, and toPicModels zips the picture lists into
 * PicModel objects. Identity is the id alone, used by both equals and hashCode. writeToParcel and
 * the Parcel constructor must list fields in the same order, which differs from the declaration
 * order.
 */
package com.zaldetix.xy.eshop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetix.xy.base.model.PicModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductModel implements Parcelable {
    public static final Parcelable.Creator<ProductModel> CREATOR = new Parcelable.Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel source) {
            return new ProductModel(source);
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };
    public int id;
    public int categoryId;
    public String name;
    public String intro;
    public double money;
    public int scores;
    public int cloginDays;
    public long startTime; // second
    public int duration;
    public boolean hot;
    public int type;
    public String url;
    public int stock;
    public int astock;
    public int status;
    public int snapup;
    public int payType;
    public String btnTitle;
    public boolean buyEnable;

    /**
     * Filled from the pics, picUrls and picThumbs keys independently, so their lengths can differ;
     * toPicModels indexes all three by position.
     */
    public ArrayList<String> picLinks = new ArrayList<>();
    public ArrayList<String> picUrls = new ArrayList<>();
    public ArrayList<String> picThumbs = new ArrayList<>();

    public LuckInfoModel luckInfo;

    public ProductModel() {
    }

    public ProductModel(JSONObject obj) {
        parseJson(obj);
    }

    /**
     * Missing keys give the org.json defaults: 0, an empty string, false, and NaN for money. A
     * getString failure on a picture array ends parsing, and earlier fields are kept.
     */
    private void parseJson(JSONObject obj) {
        try {
            id = obj.optInt("id");
            categoryId = obj.optInt("category_id");
            name = obj.optString("name");
            intro = obj.optString("intro");
            money = obj.optDouble("money");

            scores = obj.optInt("scores");
            cloginDays = obj.optInt("clogin");

            startTime = obj.optLong("start_time");
            duration = obj.optInt("duration");
            stock = obj.optInt("stock");
            astock = obj.optInt("astock");
            hot = obj.optBoolean("hot");
            url = obj.optString("url");
            status = obj.optInt("status");
            snapup = obj.optInt("snapup");

            type = obj.optInt("type");
            payType = obj.optInt("paytype");
            buyEnable = obj.optBoolean("buyenable");
            btnTitle = obj.optString("btntitle");

            JSONObject luck = obj.optJSONObject("luckinfo");
            // Built even when luckinfo is absent, in which case LuckInfoModel's constructor
            // receives null.
            luckInfo = new LuckInfoModel(luck);

            JSONArray array = obj.optJSONArray("pics");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    picLinks.add(array.getString(i));
                }
            }
            array = obj.optJSONArray("picUrls");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    picUrls.add(array.getString(i));
                }
            }
            array = obj.optJSONArray("picThumbs");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    picThumbs.add(array.getString(i));
                }
            }
        } catch (Exception e) {
        }
    }

    private String loginDaysSuffix() {
        // A cloginDays of 3 appends the suffix with 3 inserted; zero or negative appends nothing.
        return cloginDays > 0 ? String.format("+连续%s天登录", cloginDays) : "";
    }

    /**
     * payType 1 shows only scores, payType 2 only money, and any other value shows both. With
     * money 9.9, scores 100, cloginDays 0 and payType 0, the text is 9.9元+100金币; %s prints a whole
     * double such as 10.0 with its .0.
     */
    public String getPriceText() {
        if (payType == 1) {
            return String.format("%s金币%s", scores, loginDaysSuffix());
        } else if (payType == 2) {
            return String.format("%s元%s", money, loginDaysSuffix());
        } else {
            return String.format("%s元+%s金币%s", money, scores, loginDaysSuffix());
        }
    }

    /**
     * startTime is in seconds, so it is multiplied by 1000 to get milliseconds. A start on the
     * same calendar day as now (year and day of year both match) shows only the time: hour 9,
     * minute 5 gives 9:05, with the minute padded by hand.
     */
    public String getTimeText() {
        Calendar sc = Calendar.getInstance();
        sc.setTime(new Date(startTime * 1000));
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        int minute = sc.get(Calendar.MINUTE);
        if (now.get(Calendar.YEAR) == sc.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == sc.get(Calendar.DAY_OF_YEAR)) {
            if (minute >= 10) {
                return String.format("%s:%s", sc.get(Calendar.HOUR_OF_DAY), minute);
            } else {
                return String.format("%s:0%s", sc.get(Calendar.HOUR_OF_DAY), minute);
            }
        } else {
            // Calendar.MONTH counts from 0, hence the +1 for display.
            return String.format("%s-%s-%s %s:%s", sc.get(Calendar.YEAR), sc.get(Calendar.MONTH) + 1, sc.get(Calendar.DAY_OF_MONTH), sc.get(Calendar.HOUR_OF_DAY), sc.get(Calendar.MINUTE));
        }
    }

    /**
     * picThumbs and picUrls must hold at least as many entries as picLinks, otherwise get throws
     * IndexOutOfBoundsException; extra entries in them are ignored. An empty picLinks gives an
     * empty list.
     */
    public ArrayList<PicModel> toPicModels() {
        ArrayList<PicModel> pics = new ArrayList<>();
        PicModel model;
        for (int i = 0; i < picLinks.size(); i++) {
            model = new PicModel();
            model.id = picLinks.get(i);
            model.thumbLink = picThumbs.get(i);
            model.srcLink = picUrls.get(i);
            pics.add(model);
        }
        return pics;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Two products with the same id are equal even if every other field differs; hashCode
        // returns id, so equal products hash alike.
        return o instanceof ProductModel && ((ProductModel) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.categoryId);
        dest.writeString(this.name);
        dest.writeString(this.intro);
        dest.writeDouble(this.money);
        dest.writeInt(this.scores);
        dest.writeInt(this.cloginDays);
        dest.writeLong(this.startTime);
        dest.writeInt(this.duration);
        dest.writeByte(this.hot ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
        dest.writeString(this.url);
        dest.writeInt(this.stock);
        // status and snapup are written before astock. The Parcel constructor reads them in this
        // same order, so any change must be made in both places.
        dest.writeInt(this.status);
        dest.writeInt(this.snapup);
        dest.writeInt(this.astock);
        dest.writeInt(this.payType);
        dest.writeByte(this.buyEnable ? (byte) 1 : (byte) 0);
        dest.writeString(this.btnTitle);
        dest.writeStringList(this.picLinks);
        dest.writeStringList(this.picUrls);
        dest.writeStringList(this.picThumbs);
        dest.writeParcelable(this.luckInfo, flags);
    }

    protected ProductModel(Parcel in) {
        this.id = in.readInt();
        this.categoryId = in.readInt();
        this.name = in.readString();
        this.intro = in.readString();
        this.money = in.readDouble();
        this.scores = in.readInt();
        this.cloginDays = in.readInt();
        this.startTime = in.readLong();
        this.duration = in.readInt();
        this.hot = in.readByte() != 0;
        this.type = in.readInt();
        this.url = in.readString();
        this.stock = in.readInt();
        this.status = in.readInt();
        this.snapup = in.readInt();
        this.astock = in.readInt();
        this.payType = in.readInt();
        this.buyEnable = in.readByte() != 0;
        this.btnTitle = in.readString();
        this.picLinks = in.createStringArrayList();
        this.picUrls = in.createStringArrayList();
        this.picThumbs = in.createStringArrayList();
        this.luckInfo = in.readParcelable(LuckInfoModel.class.getClassLoader());
    }
}
