package com.zaldetix.xy.push.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The paid-question part of a push (message type 16): the question, its chat state (type, e.g. 12
 * an expert took it, 17 no expert answered) and whether the whole chat must be reloaded
 * (action 1) or only the new messages (action 2). It travels in the PUSH_SPCHAT_ACTION broadcast.
 */
public class SpChatPushModel implements Parcelable {
    public int qid;
    public int type;
    public int action;
    public int sendTime;
    public int msgId;

    public SpChatPushModel() {
    }

    protected SpChatPushModel(Parcel in) {
        qid = in.readInt();
        type = in.readInt();
        action = in.readInt();
        sendTime = in.readInt();
        msgId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(qid);
        dest.writeInt(type);
        dest.writeInt(action);
        dest.writeInt(sendTime);
        dest.writeInt(msgId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SpChatPushModel> CREATOR = new Creator<SpChatPushModel>() {
        @Override
        public SpChatPushModel createFromParcel(Parcel in) {
            return new SpChatPushModel(in);
        }

        @Override
        public SpChatPushModel[] newArray(int size) {
            return new SpChatPushModel[size];
        }
    };
}
