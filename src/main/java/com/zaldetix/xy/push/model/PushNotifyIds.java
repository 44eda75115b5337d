package com.zaldetix.xy.push.model;

import android.app.NotificationManager;
import android.content.Context;

import com.zaldetix.xy.base.PDApplication;

/**
 * Push payload fields plus the mapping from push type to notification id and notification type.
 */
public class PushNotifyIds {

    public static int idBaseA = 0;
    public static int idBaseB = 0;

    public int reservedI;
    public int reservedS;
    public int reservedN;
    public int reservedP;
    public int oid;
    public int reservedR;
    public int reservedJ;

    public String title;
    public String content;

    //自定义 推送类型
    public int msgType;
    public int articleId;
    public int qid;

    public int replyId;
    public int detailId;
    public int fromUid;
    public String text;
    public SpChatPushModel spChat;

    // Further push extras read by PushManager (opentype, h5url, gid, state, ruid, tdrole, ...).
    public int openType;
    public String h5Url;
    public int gid;
    public int state;
    public int ruid;
    public int articleType;
    public int tdRole;
    public int curUid;

    public PushNotifyIds() {
        title = "";
        content = "";
        // -1 matches no case, so getNotifyId and getNotifyType both return -1 until a type is set.
        msgType = -1;
        text = "";
        // spChat is created here so types 16 and 17 can read spChat.qid without a null check.
        spChat = new SpChatPushModel();
    }

    public static void cancelMainNotify() {
        // 184549376 is 11 << 24, the id getNotifyId gives type 11, which adds no object id.
        cancelNotification(184549376);
    }

    public static void cancelReplyNotify(int qid) {
        // 268435456 is 16 << 24, the same id getNotifyId builds for type 16 from spChat.qid.
        cancelNotification(268435456 + qid);
    }

    public static void cancelNotifyByPair(int qid, int chatkey) {
        // 218103808 is 13 << 24; the sum matches the type 13 id only when chatkey + qid equals
        // that detailId.
        cancelNotification(218103808 + chatkey + qid);
    }

    public static void cancelNoticeNotify(int noticeId){
        // 335544320 is 20 << 24, matching the type 20 id built from fromUid.
        cancelNotification(335544320 + noticeId);
    }

    public static void cancelQuanNotify(int itemId) {
        // 33554432 is 2 << 24, matching type 2 only; type 3 items get 3 << 24 and are not cleared
        // here.
        cancelNotification(33554432 + itemId);
    }

    private static void cancelNotification(int idN) {
        NotificationManager nManager = (NotificationManager) PDApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.cancel(idN);
    }

    // 通知 id：高 8 位为推送类型，低位加上对应对象的 id
    public int getNotifyId() {
        int notifyId = -1;
        switch (msgType) {

            case 20:
                // Example: type 20 with fromUid 7 gives 335544327. An object id of 2^24 or more
                // overflows into the type bits and can collide with another type.
                notifyId = msgType << 24;
                notifyId += fromUid;
                break;
            case 11:
                notifyId = msgType << 24;
                break;
            case 21:
            case 26:
                // The role picks the screen these open, so each role keeps its own notification.
                notifyId = msgType << 24;
                notifyId += tdRole;
                break;
            case 12:
                notifyId = msgType << 24;
                notifyId += replyId;
                break;
            case 13:
                notifyId = msgType << 24;
                notifyId += detailId;
                break;
            case 5:
            case 19:
            case 23:
            case 24:
            case 25:
                notifyId = msgType << 24;
                notifyId += qid;
                break;

            case 2:
            case 3:
                notifyId = msgType << 24;
                notifyId += articleId;
                break;
            case 14:
            case 18:
                notifyId = msgType << 24;
                notifyId += oid;
                break;

            case 17:
                notifyId = msgType << 24;
                notifyId += spChat.qid;
                break;
            case 16:
                notifyId = msgType << 24;
                notifyId += spChat.qid;
                break;

            case 15:
                notifyId = msgType << 24;
                // Type 15 has no object id, so the text length separates its notifications;
                // equal-length texts share one id.
                notifyId += text.length();
                break;

        }

        return notifyId;
    }


    /**
     * Maps the push type to a notification type; unlisted types, 4 and 6 to 10 among them, give
     * -1. Types 21 and 23 to 25 open the handlers of the same number; 26, the store push with the
     * user's tdrole, opens handler 20 (market or seller console).
     */
    public int getNotifyType() {
        int notType = -1;
        switch (msgType) {
            case 2:
            case 3:
                notType = 3;
                break;
            case 5:
                notType = 22;
                break;
            case 11:
                notType = 4;
                break;
            case 12:
            case 13:
                notType = 2;
                break;
            case 14:
                notType = 5;
                break;
            case 15:
                notType = 6;
                break;
            case 16:
                notType = 7;
                break;
            case 17:
                notType = 8;
                break;
            case 18:
                notType = 9;
                break;
            case 19:
                notType = 10;
                break;
            case 20:
                notType = 26;
                break;
            case 21:
            case 23:
            case 24:
            case 25:
                notType = msgType;
                break;
            case 26:
                notType = 20;
                break;
        }
        return notType;
    }
}
