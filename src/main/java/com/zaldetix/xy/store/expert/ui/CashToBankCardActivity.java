/*
 * Collects bank card details and submits a withdrawal through the same flow as the Alipay screen.
 * initData reads the CashInfoModel, initView wires the three inputs and calls setHints, and
 * confirm calls submitWithdraw. On errNo 0 the model goes to CashResultActivity, with its balances
 * refreshed from the response, and this screen finishes. Other codes keep the form open.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.store.expert.model.CashInfoModel;
import com.zaldetix.xy.store.expert.request.WithdrawRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CashToBankCardActivity extends BaseActivity {

    private CashInfoModel cashInfo;

    /**
     * Saved card details are used as hints as soon as any one of card address, card number or real
     * name is non-empty, and the keyboard then starts hidden. Otherwise generic prompts are shown.
     * Either way the window resizes for the keyboard.
     */
    private void setHints() {
        if (cashInfo.bankCardInfo != null && (!TextUtils.isEmpty(cashInfo.bankCardInfo.cardAddr) ||
                !TextUtils.isEmpty(cashInfo.bankCardInfo.cardNo) ||
                !TextUtils.isEmpty(cashInfo.bankCardInfo.realname))) {
            cardNoEdit.setHint(cashInfo.bankCardInfo.cardNo);
            cardAddrEdit.setHint(cashInfo.bankCardInfo.cardAddr);
            realnameEdit.setHint(cashInfo.bankCardInfo.realname);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            cardNoEdit.setHint("请输入银行卡号");
            cardAddrEdit.setHint("请输入开户行");
            realnameEdit.setHint("请输入真实姓名");
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * The card number is sent as account and the card address as bankname. money, pwd and atype
     * are taken from the model as on the Alipay screen.
     */
    private void submitWithdraw() {
        WithdrawRequest withdrawRequest = new WithdrawRequest();
        withdrawRequest.addParam("money", cashInfo.unit);
        withdrawRequest.addParam("pwd", cashInfo.realName);
        withdrawRequest.addParam("atype", cashInfo.accountInfo);
        withdrawRequest.addParam("account", cardNoEdit.getText().toString().trim());
        withdrawRequest.addParam("realname", realnameEdit.getText().toString().trim());
        withdrawRequest.addParam("bankname", cardAddrEdit.getText().toString().trim());
        apiClient.send(withdrawRequest, new ApiCallback() {
            @Override
            public void onSuccess(String result, boolean isFromCache) {
                super.onSuccess(result, isFromCache);
                // Only errNo 0 leads on to the result screen. The forwarded cashInfo already holds
                // whatever balances parseData wrote into it.
                if (this.errNo == 0) {
                    Intent intent = new Intent(CashToBankCardActivity.this, CashResultActivity.class);
                    intent.putExtra("BUNDLE_CASHMODEL", cashInfo);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void parseData(JSONObject data, boolean isFromCache) throws JSONException {
                super.parseData(data, isFromCache);
                // optString gives an empty string when money or amoney is missing, so the result
                // screen would then show blank values.
                cashInfo.money = data.optString("money");
                cashInfo.withdrawableMoney = data.optString("amoney");
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_cash_to_bankcard);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("提现到银行卡");

        // cashInfo is set only in initData. A null model ends the screen here before setHints
        // reads bankCardInfo.
        if (cashInfo == null) {
            finish();
            ToastHelper.getInstance().setText("数据有误!").show();
            return;
        }

        cardNoEdit = findViewById(R.id.card_no);
        cardAddrEdit = findViewById(R.id.card_addr);
        realnameEdit = findViewById(R.id.realname);
        confirmButton = findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitWithdraw();
            }
        });

        setHints();
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            cashInfo = bundle.getParcelable("BUNDLE_CASHMODEL");
        }
    }

    private EditText cardNoEdit;
    private EditText cardAddrEdit;
    private EditText realnameEdit;
    private View confirmButton;
}
