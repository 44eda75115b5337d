/*
 * Renders one entry of a money history list. setInfo binds a MoneyDetailModel and picks one of two
 * states: an empty view when checked is true, or a row with description, signed amount and time
 * otherwise. The header, remark and extra texts are set before that choice, so they appear in both
 * states.
 */
package com.zaldetix.xy.store.expert.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.store.expert.model.MoneyDetailModel;
import com.zaldetix.xy.utils.TimeFormatter;

/**提现详情列表item
 */
public class MoneyDetailCardView extends BaseCardView{

    private View headerView;
    private View tipView;
    private View bodyView;
    private View emptyView;

    private TextView contentText;
    private TextView moneyNumText;
    private TextView timeText;
    private TextView inTransitText;
    private TextView totalText;

    private MoneyDetailModel detailModel;

    public MoneyDetailCardView(Context context) {
        super(context);
    }

    public MoneyDetailCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoneyDetailCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        headerView = findView(R.id.header);
        tipView = findView(R.id.tip);
        bodyView = findView(R.id.body);
        emptyView = findView(R.id.empty_view);
        contentText = findView(R.id.money_content);
        moneyNumText = findView(R.id.money_num);
        timeText = findView(R.id.money_time);
        inTransitText = findView(R.id.zaitu);
        totalText = findView(R.id.leiji);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_money_detail;
    }

    /**
     * Objects that are not a MoneyDetailModel are ignored, and the card keeps its previous
     * content.
     */
    @Override
    public void setInfo(Object obj) {
        if (obj instanceof MoneyDetailModel){
            detailModel = (MoneyDetailModel) obj;
            //只在第一项(position == 0)显示顶部的header
            headerView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            // remark goes to the in-transit text and extra to the total text, both outside the
            // branch below.
            inTransitText.setText(detailModel.remark);
            totalText.setText(detailModel.extra);
            //当detailModel.checked == true(表示没有订单)的时候 显示空页面view
            if (detailModel.checked){
                bodyView.setVisibility(View.GONE);
                tipView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }else {
                //显示内容
                bodyView.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                contentText.setText(detailModel.intro);
                // An amount that already contains a minus sign is shown as it is; any other gets a
                // leading plus. Example: "-20.00" stays "-20.00" and "15.50" becomes "+15.50". An
                // empty value also takes the second branch.
                if (!TextUtils.isEmpty(detailModel.money) && detailModel.money.contains("-")){
                    moneyNumText.setText(detailModel.money);
                }else {
                    moneyNumText.setText(String.format("+%s",detailModel.money));
                }
                // createTime is passed through TimeFormatter.formatRelativeTime before display.
                timeText.setText(TimeFormatter.formatRelativeTime(detailModel.createTime));
            }
        }
    }
}
