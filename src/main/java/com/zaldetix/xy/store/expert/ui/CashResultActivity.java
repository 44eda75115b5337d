/*
 * Shows the result of a withdrawal. initData reads the CashInfoModel passed under
 * "BUNDLE_CASHMODEL", and initView draws the account type and the requested amount from it. The
 * confirm button posts the model's money and withdrawableMoney as a StringPair on the default
 * EventBus, then closes the screen so that subscribers can pick up the new balances.
 */
package com.zaldetix.xy.store.expert.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.store.expert.holder.StringPair;
import com.zaldetix.xy.store.expert.model.CashInfoModel;

import org.greenrobot.eventbus.EventBus;

public class CashResultActivity extends BaseActivity {

    private CashInfoModel cashInfo;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_cash_result);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("提现");

        // Only initData sets cashInfo, so initData must run before initView. If the model is
        // missing, the screen closes and returns before any field of cashInfo is read.
        if (cashInfo == null) {
            finish();
            ToastHelper.getInstance().setText("数据有误!").show();
            return;
        }

        confirmButton = findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new StringPair(cashInfo.money, cashInfo.withdrawableMoney));
                finish();
            }
        });

        icon = findViewById(R.id.icon);
        typeText = findViewById(R.id.text);
        // accountInfo "1" selects the Alipay icon and label, and "2" the bank card ones. Any other
        // value leaves the layout's defaults.
        switch (cashInfo.accountInfo) {
            case "1":
                icon.setImageResource(R.drawable.icon_cash_alipay);
                typeText.setText("支付宝");
                break;
            case "2":
                icon.setImageResource(R.drawable.icon_cash_bank);
                typeText.setText("银行卡");
                break;
        }


        moneyTimeText = findViewById(R.id.money_time);
        // The amount shown is unit, the same field that the withdraw screens send as the money
        // parameter.
        moneyTimeText.setText(String.format("提现金额：%s元", cashInfo.unit));
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            cashInfo = bundle.getParcelable("BUNDLE_CASHMODEL");
        }
    }

    private TextView typeText;
    private TextView moneyTimeText;
    private ImageView icon;
    private View confirmButton;
}
