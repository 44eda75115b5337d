/*
 * Represents one activity feed entry: the acting user, a type title, a timestamp and, depending on
 * the numeric item type, either a question with its reply or a QuanModel. The JSON constructor
 * always builds the user and builds only the type-specific objects it needs, leaving the others
 * null. The Parcelable methods write and read the same seven fields in one order. Null members
 * pass through writeParcelable and come back null from readParcelable.
 */
package com.zaldetix.xy.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetix.xy.quan.model.QuanModel;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.question.model.ReplyModel;
import com.zaldetix.xy.utils.TimeFormatter;

import org.json.JSONObject;

/**
 * 动态数据的model
 */
public class TrendsModel implements Parcelable {
    public UserModel user;
    public QuestionModel question;
    public ReplyModel reply;
    public String typeTitle;
    public int itemType;
    public QuanModel quan;
    public long createTime;

    public TrendsModel() {
    }

    public TrendsModel(JSONObject json) {
        parseJson(json);
    }

    /**
     * No try/catch here, so a null json throws NullPointerException to the caller. itemType 1
     * fills question and reply, and 2 fills quan. Any other value, including a missing key (which
     * reads as 0), leaves all three null.
     */
    private void parseJson(JSONObject json) {
        itemType = json.optInt("item_type");
        typeTitle = json.optString("typetitle");
        createTime = json.optLong("createtime");
        user = new UserModel(json.optJSONObject("userinfo"));

        if (itemType == 1) {
            question = new QuestionModel(json.optJSONObject("question"));
            reply = new ReplyModel(json.optJSONObject("reply"));
        } else if (itemType == 2) {
            quan = new QuanModel(json.optJSONObject("quanzi"));
        }
    }

    /**
     * createTime goes unchanged to TimeFormatter.formatRelativeTime. A missing createtime key
     * reads as 0.
     */
    public String getCreateTimeText() {
        return TimeFormatter.formatRelativeTime(createTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.question, flags);
        dest.writeParcelable(this.reply, flags);
        dest.writeString(this.typeTitle);
        dest.writeInt(this.itemType);
        dest.writeParcelable(this.quan, flags);
        dest.writeLong(this.createTime);
    }

    protected TrendsModel(Parcel in) {
        this.user = in.readParcelable(UserModel.class.getClassLoader());
        this.question = in.readParcelable(QuestionModel.class.getClassLoader());
        this.reply = in.readParcelable(ReplyModel.class.getClassLoader());
        this.typeTitle = in.readString();
        this.itemType = in.readInt();
        this.quan = in.readParcelable(QuanModel.class.getClassLoader());
        this.createTime = in.readLong();
    }

    public static final Creator<TrendsModel> CREATOR = new Creator<TrendsModel>() {
        @Override
        public TrendsModel createFromParcel(Parcel source) {
            return new TrendsModel(source);
        }

        @Override
        public TrendsModel[] newArray(int size) {
            return new TrendsModel[size];
        }
    };
}
