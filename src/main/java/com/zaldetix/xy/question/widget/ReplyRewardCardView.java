package com.zaldetix.xy.question.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.question.model.RewardModel;

/**
 * One user who tipped an answer: avatar (a tap opens the user), name, what was given and when.
 */
public class ReplyRewardCardView extends BaseCardView {
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView rewardView;
    private TextView timeView;

    public ReplyRewardCardView(Context context) {
        super(context);
    }

    public ReplyRewardCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReplyRewardCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        avatarView = findView(R.id.reward_card_av);
        nameView = findView(R.id.reward_card_name);
        rewardView = findView(R.id.reward_card_text);
        timeView = findView(R.id.reward_card_time);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_reply_reward;
    }

    @Override
    public void setInfo(Object info) {
        if (info instanceof RewardModel) {
            RewardModel reward = (RewardModel) info;
            reward.toUserModel().loadAvatar(avatarView, true);
            nameView.setText(reward.userName);
            rewardView.setText(reward.rewardText);
            timeView.setText(reward.getTimeText());
        }
    }
}
