package com.zaldetix.xy.push.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldetix.xy.main.ui.MainActivity;
import com.zaldetix.xy.msg.ui.MsgListActivity;
import com.zaldetix.xy.quan.ui.QuanListActivity;

/**
 * 接受 MsgCount 消息推送
 */
public class MsgCountPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action throws at equals before any try block is reached.
        String action = intent.getAction();

        if (action.equals("PUSH_MSGCOUNT_REFRSH_UI_ACTION")) {
            // Each refresh has its own try so a failure in the main screen does not block the
            // message list refresh.
            try {
                if (context instanceof MainActivity) {
                    ((MainActivity) context).getCurrentTabFragment().loadPushMessage();
                    ((MainActivity) context).refreshTabIndicator();
                }
            } catch (Exception ex) {
            }

            try {
                if (context instanceof MsgListActivity){
                    ((MsgListActivity) context).refreshCounts(false);
                }
            } catch (Exception ex) {
            }
        } else if (action.equals("PUSH_QUANCOUNT_REFRSH_UI_ACTION")) {
            try {
                if (context instanceof QuanListActivity) {
                    ((QuanListActivity) context).updateQuanCounts();
                }
            } catch (Exception ex) {
            }
        }

    }
}
