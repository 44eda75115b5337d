/*
 * Builds chat cards that all share one ChatActionCallback taken at construction; binding makes no
 * per-position changes, so each card handles its own item.
 */
package com.zaldetix.xy.question.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.model.ChatModel;
import com.zaldetix.xy.question.widget.ChatActionCallback;
import com.zaldetix.xy.question.widget.QuestionChatCardView;

public class QuestionChatAdapter extends RefreshAdapter<ChatModel> {

    /**
     * Set once in the constructor and handed to every QuestionChatCardView, so actions from any
     * row reach the same listener.
     */
    private ChatActionCallback chatListener;

    /**
     * Instantiates a new Question chat adapter.
     *
     * @param context  the context
     * @param listener the callback passed to each chat card
     */
    public QuestionChatAdapter(Context context, ChatActionCallback listener) {
        super(context);
        chatListener = listener;
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new QuestionChatCardView(context, chatListener);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object item) {

    }
}
