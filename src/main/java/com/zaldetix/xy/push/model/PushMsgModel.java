package com.zaldetix.xy.push.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetix.xy.base.ConfigStore;

import java.io.Serializable;

/**
 * Push message counters kept under the config key "KEY_PUSH_MSG"; it is passed both as a
 * Parcelable and as Serializable.
 */
public class PushMsgModel implements Parcelable, Serializable {
    public long msgTime;

    public int quanCount;
    public long quanTime;
    public String quanAv;

    public int replyCount;

    public int trendsCount;

    public int noticeCount;

    public PushMsgModel(){
        this.msgTime = 0;
        this.quanCount = 0;
        this.quanTime = 0;
        this.replyCount = 0;
        this.trendsCount = 0;
        this.noticeCount = 0;
        // New or missing entries start with all counts at zero and the default circle avatar URL.
        this.quanAv = "http://cdn.example/av_default_circle.png";
    }

    /**
     * The read order must match writeToParcel field for field; reordering either side shifts every
     * value read after it.
     */
    protected PushMsgModel(Parcel in) {
        msgTime = in.readLong();
        quanCount = in.readInt();
        quanTime = in.readLong();
        replyCount = in.readInt();
        trendsCount = in.readInt();
        noticeCount = in.readInt();
        quanAv = in.readString();
    }

    public static final Creator<PushMsgModel> CREATOR = new Creator<PushMsgModel>() {
        @Override
        public PushMsgModel createFromParcel(Parcel in) {
            return new PushMsgModel(in);
        }

        @Override
        public PushMsgModel[] newArray(int size) {
            return new PushMsgModel[size];
        }
    };

    /**
     * Only reply, trends and notice counts count as messages; quanCount is left out.
     */
    public boolean hasMsg(){
        return this.replyCount > 0 || this.trendsCount > 0 || this.noticeCount > 0;
    }

    /**
     * Each update loads the stored model, with a fresh default model as the fallback, and changes
     * only its own field in the callback.
     */
    public static void updateQuanCount(final int count){
        PushMsgModel model1 = new PushMsgModel();
        ConfigStore.getWithCallback("KEY_PUSH_MSG", model1, new ConfigStore.ResultCallback<PushMsgModel>() {
            @Override
            protected void onLoaded(PushMsgModel model) {
                super.onLoaded(model);
                model.quanCount = count;
                // The quan update also stamps the current time and resets the avatar URL.
                model.quanTime = System.currentTimeMillis();
                model.quanAv = "http://cdn.example/av_default_circle.png";
            }
        });
    }

    public static void updateTrendsCount(final int count){
        PushMsgModel model1 = new PushMsgModel();
        ConfigStore.getWithCallback("KEY_PUSH_MSG", model1, new ConfigStore.ResultCallback<PushMsgModel>() {
            @Override
            protected void onLoaded(PushMsgModel model) {
                super.onLoaded(model);
                model.trendsCount = count;
            }
        });
    }

    public static void updateNoticeCount(final int count) {
        PushMsgModel model1 = new PushMsgModel();
        ConfigStore.getWithCallback("KEY_PUSH_MSG", model1, new ConfigStore.ResultCallback<PushMsgModel>() {
            @Override
            protected void onLoaded(PushMsgModel model) {
                super.onLoaded(model);
                model.noticeCount = count;
            }
        });
    }

    public static void updateReplyCount(final int count){
        PushMsgModel model1 = new PushMsgModel();
        ConfigStore.getWithCallback("KEY_PUSH_MSG", model1, new ConfigStore.ResultCallback<PushMsgModel>() {
            @Override
            protected void onLoaded(PushMsgModel model) {
                super.onLoaded(model);
                model.replyCount = count;
            }
        });
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeLong(msgTime);
        dest.writeInt(quanCount);
        dest.writeLong(quanTime);
        dest.writeInt(replyCount);
        dest.writeInt(trendsCount);
        dest.writeInt(noticeCount);
        dest.writeString(quanAv);
    }
}
