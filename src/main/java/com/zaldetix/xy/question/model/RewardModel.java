/*
 * Holds one reward entry, filled from JSON or from a Parcel, and can be turned into a UserModel
 * for display as a user. The JSON parser and the Parcel constructor both swallow any exception,
 * keeping whatever was set before it. Equality and hashCode use rewardId alone.
 */
package com.zaldetix.xy.question.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.utils.TimeFormatter;

import org.json.JSONObject;

public class RewardModel implements Parcelable {

    public int rewardId;
    public int createTime = 0;
    public String userName = "";
    public String portraitUrl = "";
    public String portraitThumb = "";
    public String rewardText = "";

    public RewardModel() {
        
    }
    
    /**
     * A null json makes parseJson throw inside its try, so the object keeps its field defaults.
     */
    public RewardModel(JSONObject json) {
        parseJson(json);
    }

    /**
     * Formats createTime, read from "ctime" with 0 when missing, through TimeFormatter.
     */
    public String getTimeText() {
        return TimeFormatter.formatRelativeTime(this.createTime);
    }

    public void parseJson(JSONObject json) {
        try {
            rewardId = json.optInt("id");
            userName = json.optString("name", "");
            portraitUrl = json.optString("portraitUrl", "");
            portraitThumb = json.optString("portraitThumb", "");
            rewardText = json.optString("rewardstr", "");
            createTime = json.optInt("ctime", 0);
        } catch (Exception e) {

        }
    }

    /**
     * 将RewardModel转换为UserModel
     */
    public UserModel toUserModel() {
        // Only the id, the name and both portrait links carry over. rewardId becomes the user id,
        // and rewardText and createTime are dropped.
        UserModel model =  new UserModel();
        model.userId = this.rewardId;
        model.userName = this.userName;
        model.portraitUrl = this.portraitUrl;
        model.portraitThumb = this.portraitThumb;
        return model;
    }
    
    public static final Creator<RewardModel> CREATOR = new Creator<RewardModel>() {
        @Override
        public RewardModel createFromParcel(Parcel source) {
            return new RewardModel(source);
        }

        @Override
        public RewardModel[] newArray(int size) {
            return new RewardModel[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes, two ints and then four strings. Reordering
     * either side shifts every later value.
     */
    protected RewardModel(Parcel in) {
        try {
            rewardId = in.readInt();
            createTime = in.readInt();
            userName = in.readString();
            portraitUrl = in.readString();
            portraitThumb = in.readString();
            rewardText = in.readString();
        } catch (Exception e) {

        }
    }

    /**
     * Returns 0 because nothing written holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rewardId);
        dest.writeInt(createTime);
        dest.writeString(userName);
        dest.writeString(portraitUrl);
        dest.writeString(portraitThumb);
        dest.writeString(rewardText);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RewardModel) {
            return ((RewardModel) o).rewardId == rewardId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return rewardId;
    }
}
