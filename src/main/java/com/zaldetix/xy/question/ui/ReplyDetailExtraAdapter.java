/*
 * Builds ReplyDetailExtraCardView cards for untyped items, giving every card the same three
 * callbacks: a ReplyDetailCallback, a ReplyActionCallback and a ValueCallback, in that order.
 * bindCardView makes no per-position changes, so how each item is shown and handled is left to the
 * card view.
 */
package com.zaldetix.xy.question.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.callback.ReplyDetailCallback;
import com.zaldetix.xy.question.callback.ValueCallback;
import com.zaldetix.xy.question.widget.ReplyActionCallback;
import com.zaldetix.xy.question.widget.ReplyDetailExtraCardView;

class ReplyDetailExtraAdapter extends RefreshAdapter<Object> {

    private ValueCallback answerListener;
    private final ReplyDetailCallback replyListener;
    private ReplyActionCallback questionListener;

    /**
     * Each listener is stored as given and handed unchanged to every card created afterwards, so
     * all rows report to the same three objects.
     */
    public ReplyDetailExtraAdapter(Context context, ReplyDetailCallback listener,
                                   ReplyActionCallback questionListener,
                                   ValueCallback answerListener) {
        super(context);
        this.replyListener = listener;
        this.questionListener = questionListener;
        this.answerListener = answerListener;
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
       return new ReplyDetailExtraCardView(context,replyListener,questionListener,answerListener);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object item) {}
}
