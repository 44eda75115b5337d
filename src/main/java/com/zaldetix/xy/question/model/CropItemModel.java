/*
 * Represents one crop choice, built from JSON or a Parcel and also Java-serializable so it can be
 * stored inside saved drafts. getLinkName colours every occurrence of a filter string inside the
 * crop name, and equals compares only key. The Parcel constructor must read fields in the same
 * order writeToParcel writes them.
 */
package com.zaldetix.xy.question.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;

import java.io.Serializable;

import org.json.JSONObject;

public class CropItemModel implements Parcelable, Serializable {

    /**
     * Resolved once at class load, so the application instance must already exist when this class
     * is first used.
     */
    public static final int linkColor = PDApplication.getInstance().getResources()
            .getColor(R.color.master_green_color);
    public String name;
    public String py;

    public String picThumb;

    public String key;

    public boolean isFirst;

    public int index;

    public String fenlei;

    public static final Parcelable.Creator<CropItemModel> CREATOR = new Parcelable.Creator<CropItemModel>() {
        @Override
        public CropItemModel createFromParcel(Parcel source) {
            return new CropItemModel(source);
        }

        @Override
        public CropItemModel[] newArray(int size) {
            return new CropItemModel[size];
        }
    };

    protected CropItemModel(Parcel in) {
        this.py = in.readString();
        this.name = in.readString();
        this.key = in.readString();
        this.fenlei = in.readString();
        this.picThumb = in.readString();
        this.index = in.readInt();
        this.isFirst = in.readByte() != 0;
    }

    /**
     * Only py, name, key and picThumb come from JSON; fenlei, index and isFirst keep their
     * defaults.
     */
    public CropItemModel(JSONObject json) {
        try {
            py = json.optString("py", "");
            name = json.optString("name", "");
            key = json.optString("key", "");
            picThumb = json.optString("picThumb", "");

        } catch (Exception e) {
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when their keys match, whatever their names or other fields.
        return o instanceof CropItemModel && ((CropItemModel) o).key.equals(key);
    }

    /**
     * Returns the plain name when the filter is null or empty; otherwise every match gets the
     * green span. For name "abab" and filter "ab" the spans cover 0–2 and 2–4, because st jumps to
     * the end of each match.
     */
    public CharSequence getLinkName(String filterString) {
        CharSequence change = name;
        if (!TextUtils.isEmpty(filterString)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(name);
            for (int st = 0; name.indexOf(filterString, st) >= 0; ) {
                int start = name.indexOf(filterString, st), end = start
                        + filterString.length();
                st = end;
                if (start >= 0) {
                    // 设置link
                    ForegroundColorSpan linkSpan = new ForegroundColorSpan(
                            linkColor);
                    builder.setSpan(linkSpan, start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            change = builder;
        }
        return change;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.py);
        dest.writeString(this.name);
        dest.writeString(this.key);
        dest.writeString(this.fenlei);
        dest.writeString(this.picThumb);
        dest.writeInt(this.index);
        dest.writeByte(isFirst ? (byte) 1 : (byte) 0);
    }
}
