/*
 * Shows chat messages in a refreshable list and decides which ones display their send time. Every
 * way of adding messages (loadData for a page, addChatModel, and the appendItem override) runs
 * markSentTime before handing items to RefreshAdapter. This sets isVisible before bindCardView
 * reads it, and lastSentTime carries the decision from one message to the next.
 */
package com.zaldetix.xy.question.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshController;
import com.zaldetix.xy.question.model.ChatModel;
import com.zaldetix.xy.question.widget.ChatCardView;
import com.zaldetix.xy.question.widget.ChatEditFlowBar;

import java.util.ArrayList;

/**
 * 与上一条显示时间的消息相隔3分钟及以上的消息才显示发送时间
 */

class ChatListAdapter extends RefreshAdapter {

    private long lastSentTime;
    private final ChatEditFlowBar.FlowBarCallback flowListener;

    public ChatListAdapter(Context context, ChatEditFlowBar.FlowBarCallback iListener) {
        super(context);
        this.flowListener = iListener;
    }

    /**
     * The gap is measured from the last message that showed its time, not from the previous
     * message. With lastSentTime 1000, messages at 1100, 1200 and 1300 give gaps of 100, 200 and
     * 100, so only 1200 shows its time and becomes the new reference.
     */
    private void markSentTime(ChatModel rowItem) {
        if ((rowItem.sendTime - lastSentTime) >= (3 * 60)) {
            lastSentTime = rowItem.sendTime;
            rowItem.isVisible = true;
        } else {
            rowItem.isVisible = false;
        }
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new ChatCardView(context, flowListener);
    }

    @Override
    protected void bindCardView(int idx, BaseCardView cardView, Object item) {
        ChatCardView chatCardView = (ChatCardView) cardView;
        // Only the first row gets the top spacing.
        chatCardView.setTopSpace(idx == 0);
        ChatModel chatModel = (ChatModel) item;
        chatCardView.setSentTime(chatModel.isVisible);
    }

    public void addChatModel(ChatModel chatModel){
        markSentTime(chatModel);
        super.appendItem(chatModel);
    }

    @Override
    public void loadData(boolean refresh, int page, RefreshController refreshController, ArrayList data) {

        // A refresh starts again from 0, so the first message of the new list shows its time
        // whenever its sendTime is at least 180. A later page continues from the last shown time
        // of the earlier pages.
        if (refresh) {
            lastSentTime = 0;
        }

        for (Object item : data) {
            ChatModel chatModel = (ChatModel) item;
            markSentTime(chatModel);
        }

        super.loadData(refresh, page, refreshController, data);
    }

    @Override
    public void appendItem(Object item) {
        addChatModel((ChatModel) item);
    }
}
