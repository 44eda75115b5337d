package com.zaldetix.xy.question.widget;

import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.AnimatedPopup;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.utils.ClickUtils;

/**
 * @Description: 打赏回答的弹窗：显示回答者与打赏金币数，数目可另选，确认后交给监听者提交。
 */
public class RewardPopWindow extends AnimatedPopup implements View.OnClickListener {
    private static final String DEFAULT_SUM = "5";

    private final IChangeRewardSumListener listener;
    private final UserModel replier;
    private String rewardSum = DEFAULT_SUM;

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView sumView;
    private View changeSumView;
    private View submitView;
    private View cancelView;

    public RewardPopWindow(BaseActivity activity, IChangeRewardSumListener listener, int replyId, UserModel replier) {
        super(activity);
        this.listener = listener;
        this.replier = replier;
    }

    /**
     * Sets the number of gold coins to give; shown at once when the window is already open.
     */
    public void setRewardSum(String sum) {
        rewardSum = sum;
        if (sumView != null) {
            sumView.setText(String.format("%s金币", rewardSum));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popupwindow_reward;
    }

    @Override
    protected boolean onInflated() {
        avatarView = contentView.findViewById(R.id.reward_av);
        nameView = contentView.findViewById(R.id.reward_name);
        sumView = contentView.findViewById(R.id.reward_sum);
        changeSumView = contentView.findViewById(R.id.reward_change_sum);
        submitView = contentView.findViewById(R.id.reward_submit);
        cancelView = contentView.findViewById(R.id.cancel);

        if (replier != null) {
            replier.loadAvatarWithClick(avatarView, true, false);
            nameView.setText(replier.userName);
        }
        setRewardSum(rewardSum);

        changeSumView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        bg.setOnClickListener(this);
        return false;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v == changeSumView) {
            listener.showRewardPicker();
        } else if (v == submitView) {
            dismiss();
            listener.submitReward(rewardSum);
        } else if (v == cancelView || v == bg) {
            dismiss();
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    protected boolean isDismissOnTouch() {
        return false;
    }

    public interface IChangeRewardSumListener {
        /**
         * 提交打赏
         *
         * @param score 金币数
         */
        void submitReward(String score);

        /**
         * 选择其他金币数
         */
        void showRewardPicker();
    }
}
