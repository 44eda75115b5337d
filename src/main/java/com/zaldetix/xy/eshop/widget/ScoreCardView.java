/*
 * List card that shows either a gold balance header or a single score entry, depending on the
 * model passed to setInfo. The header lives in a ViewStub that is inflated on first use, and its
 * info view opens GoldRuleActivity with the detail's description. Any other model hides both
 * layouts and shows an error toast.
 */
package com.zaldetix.xy.eshop.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.eshop.model.GoldDetailModel;
import com.zaldetix.xy.eshop.model.ScoreModel;
import com.zaldetix.xy.eshop.ui.GoldRuleActivity;
import com.zaldetix.xy.utils.ClickUtils;

public class ScoreCardView extends BaseCardView implements View.OnClickListener {
    private ScoreModel scoreModel;
    private GoldDetailModel goldDetail;
    private View goldLayout;
    private TextView rightText;
    private TextView goldText;
    private TextView infoText;
    private ViewStub detailStub;
    /**
     * Null until the stub is inflated, so setInfo uses it as the flag for having inflated.
     */
    private TextView jinbNum;
    private TextView infoImage;

    public ScoreCardView(Context context) {
        super(context);
    }

    public ScoreCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScoreCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        goldLayout = findView(R.id.gold_layout);
        detailStub = findView(R.id.gold_head_detail_view);
        goldText = findView(R.id.gold_tv);
        rightText = findView(R.id.gold_right);
        infoText = findView(R.id.gold_info);
    }

    @Override
    public int getLayoutId() {
        return R.layout.gold_list_item;
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }

        // infoImage is the only view registered with this listener. Nothing happens before a
        // GoldDetailModel has been set.
        if (view == infoImage) {
            if (goldDetail != null) {
                Intent intent = new Intent(getBaseActivity(), GoldRuleActivity.class);
                intent.putExtra("BUNDLE_ESHOP", goldDetail.description);
                getBaseActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void setInfo(Object model) {
        if (model instanceof GoldDetailModel) {
            // Inflates only once, because a ViewStub cannot be inflated again after it leaves its
            // parent. Later calls reuse the found views, and setVisibility on the stub then
            // reaches the inflated layout.
            if (jinbNum == null) {
                detailStub.inflate();
                jinbNum = findView(R.id.gold_jinb_num);
                infoImage = findView(R.id.gold_info_image);
                infoImage.setOnClickListener(this);
            }
            detailStub.setVisibility(View.VISIBLE);
            goldLayout.setVisibility(View.GONE);

            goldDetail = (GoldDetailModel) model;
            jinbNum.setText(goldDetail.amount + "");
        } else if (model instanceof ScoreModel) {
            detailStub.setVisibility(View.GONE);
            goldLayout.setVisibility(View.VISIBLE);
            scoreModel = (ScoreModel) model;
            // Positive scores get a plus sign, so 5 shows "+5". Zero and negatives print as they
            // are, so -3 shows "-3".
            if (scoreModel.score > 0) {
                goldText.setText("+" + scoreModel.score);
            } else {
                goldText.setText(scoreModel.score + "");
            }
            infoText.setText(scoreModel.title);
            rightText.setText(scoreModel.getFormattedTime());
        } else {
            detailStub.setVisibility(View.GONE);
            goldLayout.setVisibility(View.GONE);
            ToastHelper.getInstance().setText("数据出错").show();
        }

    }
}
