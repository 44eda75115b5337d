/*
 * Alert popup for check-in whose message and button captions depend on whether any days were
 * missed. refreshText rebuilds the texts from both setData and initViews, so the data may arrive
 * before or after the views exist.
 */
package com.zaldetix.xy.eshop.widget;

import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.AlertPopup;
import com.zaldetix.xy.base.ui.BaseActivity;

public class CheckInPopup extends AlertPopup {
    public TextView alertText;

    private String date;
    private int continuousDays;
    private int missedDays;

    private TextView cancelButton;
    private TextView okButton;

    public CheckInPopup(BaseActivity activity) {
        super(activity);

    }

    private void refreshText() {
        // Until initViews runs, alertText is null and nothing is written; the stored values are
        // applied once the views are found. A missedDays above 0 shows the missed date and the
        // resulting streak, and otherwise the popup offers to buy.
        if(alertText != null) {
            if(missedDays > 0) {
                alertText.setText("您最近漏签的日期：" + date + "\n补签后，连续登录的天数为" + continuousDays + "天");
                okButton.setText("确认");
                cancelButton.setText("取消");
            }
            else {
                alertText.setText("您暂时没有补签卡,点击\n去购买");
                okButton.setText("去购买");
                cancelButton.setText("算了");
            }
        }
    }

    public void setData(final String date, final int continuousDays, final int missedDays) {
        this.date = date;
        this.continuousDays = continuousDays;
        this.missedDays = missedDays;

        refreshText();
    }

    @Override
    public void onShow() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.popupwindow_shop;
    }

    @Override
    protected void initViews() {
        alertText = contentView.findViewById(R.id.alert);
        cancelButton = contentView.findViewById(R.id.cancel);
        okButton = contentView.findViewById(R.id.ok);

        refreshText();
    }
}
