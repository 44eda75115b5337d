/*
 * Supplies reward cards to the refresh list: every view type gets a plain ReplyRewardCardView, and
 * the bind step is empty, so filling a card with its RewardModel happens outside this class.
 */
package com.zaldetix.xy.question.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.model.RewardModel;
import com.zaldetix.xy.question.widget.ReplyRewardCardView;

public class ReplyRewardAdapter extends RefreshAdapter<RewardModel> {

    public  ReplyRewardAdapter(Context context) {
        super(context);
    }
    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new ReplyRewardCardView(context);
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object data) {

    }
}
