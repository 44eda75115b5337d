/*
 * Catalog item that can be found by pinyin and name. It is built from JSON or a Parcel, and it can
 * render its name with search matches coloured. remark, status and selected are not read from
 * JSON, but they are carried through the Parcel. Equality and hashCode use itemId only.
 */
package com.zaldetix.xy.store.expert.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;

import org.json.JSONObject;

/**
 * 通用条目类型
 */
public class StoreCatalogItemModel implements Parcelable {

    public int itemId;
    public String pinyinInitials;
    public String pinyin;
    public String name;
    public String remark;
    public String thumbUrl;
    public boolean selected;
    public int status;

    /**
     * Resolved once when the class is first loaded, from the application's resources, so
     * PDApplication.getInstance() must already be available at that point.
     */
    public static final int highlightColor = PDApplication.getInstance().getResources().getColor(R.color.master_green_color);

    /**
     * The id is read with getInt, which throws when the key is missing or not numeric. Because
     * "picThumb" is read after it, that failure leaves itemId 0 and thumbUrl null, while
     * pinyinInitials, pinyin and name are already filled.
     */
    public StoreCatalogItemModel(JSONObject json) {
        try {
            pinyinInitials = json.optString("py", "");
            pinyin = json.optString("pinyin", "");
            name = json.optString("name", "");
            itemId = json.getInt("id");
            thumbUrl = json.optString("picThumb", "");
        } catch (Exception e) {
        }
    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    protected StoreCatalogItemModel(Parcel in) {
        pinyinInitials = in.readString();
        pinyin = in.readString();
        name = in.readString();
        itemId = in.readInt();
        remark = in.readString();
        thumbUrl = in.readString();
        status = in.readInt();
        selected = in.readByte() != 0;
    }

    public static final Creator<StoreCatalogItemModel> CREATOR = new Creator<StoreCatalogItemModel>() {
        @Override
        public StoreCatalogItemModel createFromParcel(Parcel in) {
            return new StoreCatalogItemModel(in);
        }

        @Override
        public StoreCatalogItemModel[] newArray(int size) {
            return new StoreCatalogItemModel[size];
        }
    };

    /**
     * Colours every non-overlapping, case-sensitive occurrence of filterString in name. For name
     * "abab" and filter "ab", spans cover 0–2 and then 2–4, and the search resumes at 4 and ends.
     * A null or empty filter returns name itself without spans.
     */
    public CharSequence buildHighlightedName(String filterString) {
        int startPostion = 0;
        CharSequence str = name;
        if (!TextUtils.isEmpty(filterString)) {
            SpannableStringBuilder spanText = new SpannableStringBuilder(name);
            while (name.indexOf(filterString, startPostion) >= 0) {
                int start = name.indexOf(filterString, startPostion);
                int end = start + filterString.length();
                startPostion = end;
                if (start >= 0) {
                    spanText.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            str = spanText;
        }
        return str;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Items are equal when itemId matches. hashCode below returns the same value, so the two stay
     * consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StoreCatalogItemModel)) {
            return false;
        }
        StoreCatalogItemModel food = (StoreCatalogItemModel) obj;
        return this.itemId == food.itemId;
    }

    @Override
    public int hashCode() {
        return itemId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pinyinInitials);
        dest.writeString(pinyin);
        dest.writeString(name);
        dest.writeInt(itemId);
        dest.writeString(remark);
        dest.writeString(thumbUrl);
        dest.writeInt(status);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
