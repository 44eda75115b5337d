/*
 * Collects Alipay details and submits a withdrawal. initData reads the CashInfoModel, initView
 * wires the form and calls setHints, and the confirm button calls submitWithdraw. When the
 * response has errNo 0, cashInfo is passed under the same bundle key to CashResultActivity and
 * this screen finishes. By then parseData has replaced money and withdrawableMoney from the
 * response. Any other result leaves the form open for another try.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.store.expert.model.CashInfoModel;
import com.zaldetix.xy.store.expert.request.WithdrawRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CashToAlipayActivity extends BaseActivity {

    private CashInfoModel cashInfo;

    /**
     * If any saved Alipay detail is non-empty, all three saved values become hints and the
     * keyboard starts hidden. Otherwise generic prompts are shown and the keyboard's initial state
     * is left alone. Both branches resize the window for the keyboard.
     */
    private void setHints() {
        if (cashInfo.alipayInfo != null && (!TextUtils.isEmpty(cashInfo.alipayInfo.account) ||
                !TextUtils.isEmpty(cashInfo.alipayInfo.nickname) ||
                !TextUtils.isEmpty(cashInfo.alipayInfo.realname))) {
            accountEdit.setHint(cashInfo.alipayInfo.account);
            nicknameEdit.setHint(cashInfo.alipayInfo.nickname);
            realnameEdit.setHint(cashInfo.alipayInfo.realname);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            accountEdit.setHint("请输入支付宝账号");
            nicknameEdit.setHint("请输入支付宝昵称");
            realnameEdit.setHint("请输入真实姓名");
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * The typed account and real name are trimmed before sending. The amount, pwd and atype come
     * from the model and not from the form.
     */
    private void submitWithdraw() {
        WithdrawRequest withdrawRequest = new WithdrawRequest();
        withdrawRequest.addParam("money", cashInfo.unit);
        withdrawRequest.addParam("pwd", cashInfo.realName);
        withdrawRequest.addParam("atype", cashInfo.accountInfo);
        withdrawRequest.addParam("account", accountEdit.getText().toString().trim());
        withdrawRequest.addParam("realname", realnameEdit.getText().toString().trim());
        withdrawRequest.addParam("nickname", "2131165217用户");
        apiClient.send(withdrawRequest, new ApiCallback() {
            @Override
            public void onSuccess(String result, boolean isFromCache) {
                super.onSuccess(result, isFromCache);
                // The parcel is built from cashInfo at this point, so it carries whatever balances
                // parseData has written into it.
                if (this.errNo == 0) {
                    Intent intent = new Intent(CashToAlipayActivity.this, CashResultActivity.class);
                    intent.putExtra("BUNDLE_CASHMODEL", cashInfo);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void parseData(JSONObject data, boolean isFromCache) throws JSONException {
                super.parseData(data, isFromCache);
                // optString returns an empty string for a missing key. An absent money or amoney
                // therefore overwrites the earlier value with empty text instead of throwing.
                cashInfo.money = data.optString("money");
                cashInfo.withdrawableMoney = data.optString("amoney");
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_cash_to_alipay);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("提现到支付宝");

        // Without a model the screen closes and returns early. Nothing below may touch cashInfo in
        // that case.
        if (cashInfo == null) {
            finish();
            ToastHelper.getInstance().setText("数据有误!").show();
            return;
        }

        accountEdit = findViewById(R.id.account);
        nicknameEdit = findViewById(R.id.nickname);
        realnameEdit = findViewById(R.id.realname);
        confirmButton = findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitWithdraw();
            }
        });

        tipText = findViewById(R.id.tip);
        // drawTip from the incoming model is shown as is above the confirm button.
        tipText.setText(cashInfo.drawTip);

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

    private EditText accountEdit;
    private EditText nicknameEdit;
    private EditText realnameEdit;
    private TextView tipText;
    private View confirmButton;
}
