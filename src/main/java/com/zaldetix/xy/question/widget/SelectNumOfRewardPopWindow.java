package com.zaldetix.xy.question.widget;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.AnimatedPopup;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.utils.DensityUtils;

/**
 * @Description: 选择打赏金币数的弹窗，选中后把数目交给监听者并关闭。
 */
public class SelectNumOfRewardPopWindow extends AnimatedPopup implements View.OnClickListener {
    private static final String[] REWARD_SUMS = {"1", "2", "5", "10", "20", "50"};

    private final SelectNumOfRewardListener listener;
    private View cancelView;

    public SelectNumOfRewardPopWindow(BaseActivity activity, SelectNumOfRewardListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popupwindow_select_reward_num;
    }

    @Override
    protected boolean onInflated() {
        ViewGroup sumsLayout = contentView.findViewById(R.id.reward_sums);
        int padding = DensityUtils.dpToPx(12);
        for (String sum : REWARD_SUMS) {
            TextView sumView = new TextView(getActivity());
            sumView.setGravity(Gravity.CENTER);
            sumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            sumView.setTextColor(getActivity().getResources().getColor(R.color.master_text_color_1));
            sumView.setPadding(0, padding, 0, padding);
            sumView.setText(String.format("%s金币", sum));
            sumView.setTag(sum);
            sumView.setOnClickListener(this);
            sumsLayout.addView(sumView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        cancelView = contentView.findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);
        bg.setOnClickListener(this);
        return false;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getTag() instanceof String) {
            listener.onRewardSumChanged((String) v.getTag());
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    protected boolean isDismissOnTouch() {
        return false;
    }

    public interface SelectNumOfRewardListener {
        void onRewardSumChanged(String number);
    }
}
