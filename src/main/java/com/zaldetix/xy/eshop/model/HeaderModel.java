/*
 * Gathers score totals, a category list and a banner list for a header, plus a type and a selected
 * index that parseJson never sets. parseJson appends parsed banners and categories to the existing
 * lists. hasData reports whether anything differs from a fresh instance, and getSelectedCategoryId
 * maps selectedIndex onto the category list. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them.
 */
package com.zaldetix.xy.eshop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeaderModel implements Parcelable {
    public static final Parcelable.Creator<HeaderModel> CREATOR = new Parcelable.Creator<HeaderModel>() {
        @Override
        public HeaderModel createFromParcel(Parcel source) {
            return new HeaderModel(source);
        }

        @Override
        public HeaderModel[] newArray(int size) {
            return new HeaderModel[size];
        }
    };
    public int type;
    public int selectedIndex;
    public int totalScore;
    public int cloginScore;
    public ArrayList<CategoriesModel> categories = new ArrayList<>();
    public ArrayList<ShopBannerModel> banners = new ArrayList<>();

    public HeaderModel() {
    }

    protected HeaderModel(Parcel in) {
        this.type = in.readInt();
        this.selectedIndex = in.readInt();
        this.totalScore = in.readInt();
        this.cloginScore = in.readInt();
        this.categories = in.createTypedArrayList(CategoriesModel.CREATOR);
        this.banners = in.createTypedArrayList(ShopBannerModel.CREATOR);
    }

    /**
     * The scores object is read first, and any exception stops parsing at that point while keeping
     * whatever was already appended. The lists are not cleared, so parsing twice duplicates
     * entries.
     */
    public void parseJson(JSONObject obj) {
        try {
            JSONObject scores = obj.optJSONObject("scores");
            totalScore = scores.optInt("total");
            cloginScore = scores.optInt("clogin");

            ShopBannerModel banner;
            JSONArray banners = obj.optJSONArray("banners");
            if (banners != null) {
                int len = banners.length();
                for (int i = 0; i < len; i++) {
                    banner = new ShopBannerModel(banners.getJSONObject(i));
                    this.banners.add(banner);
                }
            }

            CategoriesModel category;
            JSONArray categories = obj.optJSONArray("categories");
            if (categories != null) {
                int len = categories.length();
                for (int i = 0; i < len; i++) {
                    category = new CategoriesModel(categories.getJSONObject(i));
                    this.categories.add(category);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A fresh instance returns false; a single parsed banner alone makes it true.
     */
    public boolean hasData() {
        return selectedIndex != 0 || type != 0 || totalScore != 0 || cloginScore != 0 || categories.size() != 0 || banners.size() != 0;
    }

    /**
     * With three categories, selectedIndex 1 gives the second category's id and selectedIndex 3
     * gives 0. selectedIndex must not be negative, because only the upper bound is checked.
     */
    public int getSelectedCategoryId() {
        if (selectedIndex < categories.size()) {
            return categories.get(selectedIndex).id;
        } else {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.selectedIndex);
        dest.writeInt(this.totalScore);
        dest.writeInt(this.cloginScore);
        dest.writeTypedList(this.categories);
        dest.writeTypedList(this.banners);
    }

}
