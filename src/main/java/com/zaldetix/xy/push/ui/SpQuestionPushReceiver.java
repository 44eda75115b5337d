package com.zaldetix.xy.push.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.main.ui.MainActivity;
import com.zaldetix.xy.push.model.SpChatPushModel;
import com.zaldetix.xy.question.ui.DialogueListActivity;
import com.zaldetix.xy.question.ui.SpQuestionChatActivity;
import com.zaldetix.xy.question.ui.SpQuestionDetailActivity;

/**
 * 接受 专家 信息推送
 */
public class SpQuestionPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action throws here, before the try.
        if (!intent.getAction().equals("PUSH_SPCHAT_ACTION"))
            return;

        try {
            // A missing model leaves pushModel null; the handlers then throw and the catch drops
            // the broadcast.
            SpChatPushModel pushModel = intent.getExtras().getParcelable("BUNDLE_SP_CHATPUSH");

            if (context instanceof MainActivity) {
                handleMainPush((MainActivity) context, pushModel);
            } else if (context instanceof SpQuestionChatActivity) {
                handleChatPush((SpQuestionChatActivity) context, pushModel);
            } else if (context instanceof SpQuestionDetailActivity) {
                handleDetailPush((SpQuestionDetailActivity) context, pushModel);
            } else if (context instanceof DialogueListActivity) {
                handleDialoguePush((DialogueListActivity) context, pushModel);
            }

         }catch (Exception ex){
        }
    }

    private void handleDialoguePush(DialogueListActivity activity, final SpChatPushModel data){
        activity.onSpChatPush(data);
    }

    private void handleMainPush(MainActivity activity, final SpChatPushModel data) {

        // Type 12 puts up the chat flow bar; the other listed types take down the bar only if it
        // shows this qid.
        if (data.type == 12) {

            FlowBarWindow.getInstance().showChatFlowBar(data.qid);

        } else if (data.type == 8
                || data.type == 9
                || data.type == 11
                || data.type == 13
                || data.type == 14
                || data.type == 17) {

            PushWindowController.getInstance().removeFlowBarIfMatch(data.qid);

            if(data.type == 17){
                // Type 17 also tells the user no expert has answered.
                ToastHelper.getInstance().setText("暂无专家应答！").show();
            }

        }
        // The badge is refreshed for every type, including ones not listed above.
        activity.refreshPushBadge();
    }


    private void handleChatPush(SpQuestionChatActivity activity, SpChatPushModel data) {
        // Action 1 and 2 differ only in the flag passed to loadChat; any other action reloads
        // nothing but still clears the notification.
        if(data.action == 1){
            activity.loadChat(data.qid, true);
        }else if(data.action == 2){
            activity.loadChat(data.qid, false);
        }
        activity.cancelReplyNotification();
    }

    private void handleDetailPush(SpQuestionDetailActivity activity, final SpChatPushModel data) {
        if(data.type == 12){
            activity.openChat();
        }else if(data.type == 17){
            activity.refresh();
        }

    }
}
