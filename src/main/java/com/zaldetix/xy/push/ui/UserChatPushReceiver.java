package com.zaldetix.xy.push.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldetix.xy.main.ui.MainActivity;
import com.zaldetix.xy.user.ui.ChatActivity;

/**
 * 接受 用户 消息推送
 */
public class UserChatPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals("PUSH_USER_CHAT_MSG_ACTION"))
            return;

        try {
            // The key is read as an int with default 0 when absent.
            int chatKey = intent.getExtras().getInt("BUNDLE_USER_CHAT_PUSH");

            if (context instanceof MainActivity) {
                handleMainUserPush((MainActivity) context, chatKey);

            }else if(context instanceof ChatActivity){
                handleChatUserPush((ChatActivity) context, chatKey);
            }

        }catch (Exception ex){

        }
    }

    private void handleMainUserPush(MainActivity activity, int chatkey){
        activity.refreshPushBadge();
    }

    /**
     * The chat key received is passed as ruid.
     */
    private void handleChatUserPush(ChatActivity activity, int ruid){
        activity.loadMessages(ruid, true);
        activity.markRead(ruid);
    }

}
