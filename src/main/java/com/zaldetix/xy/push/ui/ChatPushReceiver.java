package com.zaldetix.xy.push.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldetix.xy.question.ui.ChatListActivity;

/**
 * 接受 用户 消息推送
 */
public class ChatPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction() is called without a null check, so a broadcast with no action throws here,
        // outside the try.
        if (intent.getAction().equals("PUSH_CHAT_MSG_ACTION")) {

            try{
                // Only a ChatListActivity receiver acts; registered anywhere else the broadcast is
                // ignored.
                if (context instanceof ChatListActivity) {
                    // Missing extras default to 0, and a null extras bundle is absorbed by the
                    // catch below.
                    int qid = intent.getExtras().getInt("BUNDLE_QID", 0);
                    int ruid = intent.getExtras().getInt("BUNDLE_RUID", 0);
                    int chatKey = intent.getExtras().getInt("BUNDLE_CHAT_KEY", 0);
                    ((ChatListActivity) context).onChatPushReceived(qid,ruid, chatKey);
                }

            }catch (Exception ex){

            }
        }
    }
}
