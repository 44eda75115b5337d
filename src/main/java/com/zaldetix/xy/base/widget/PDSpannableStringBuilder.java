package com.zaldetix.xy.base.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

/**
 * SpannableStringBuilder that models can put in a Parcel. The text goes with its parcelable spans
 * (colour spans and the like); other spans are left out.
 */
public class PDSpannableStringBuilder extends SpannableStringBuilder implements Parcelable {

    public PDSpannableStringBuilder(CharSequence text) {
        super(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        TextUtils.writeToParcel(this, dest, flags);
    }

    public static final Creator<PDSpannableStringBuilder> CREATOR = new Creator<PDSpannableStringBuilder>() {
        @Override
        public PDSpannableStringBuilder createFromParcel(Parcel source) {
            return new PDSpannableStringBuilder(TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source));
        }

        @Override
        public PDSpannableStringBuilder[] newArray(int size) {
            return new PDSpannableStringBuilder[size];
        }
    };
}
