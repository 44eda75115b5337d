/*
 * Lets the user enter an amount to withdraw and pick bank card or Alipay as the destination. The
 * CashInfoModel arrives as a Parcelable extra, and without it the screen closes with an error
 * toast. A TextWatcher keeps the input within the withdrawable money and to at most two decimals,
 * storing each edit in cashInfo.unit. The chosen method is written into cashInfo.accountInfo
 * before the model is passed to the next screen, and any StringPair event on EventBus closes this
 * screen.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.store.expert.holder.StringPair;
import com.zaldetix.xy.store.expert.model.CashInfoModel;
import com.zaldetix.xy.utils.ClickUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CashDetalActivity extends BaseActivity implements View.OnClickListener{
    public CashInfoModel cashInfo;
    public TextView moneyText;
    public TextView bankButton;
    public TextView alipayButton;
    public EditText moneyInput;
    public TextView tipText;



    // An empty amount counts as valid; otherwise it must not exceed the withdrawable money
    private boolean isAmountValid(String value) {
        // Returns false if either string fails to parse as a float, because the exception skips
        // the return true. With withdrawable "100", the input "99.5" gives true and "150" gives
        // false.
        try {
            if (TextUtils.isEmpty(value) || Float.parseFloat(cashInfo.withdrawableMoney) >= Float.parseFloat(value) ) {
                return true;
            }
        } catch (Exception e) {
            // unparsable amount is treated as invalid
        }
        return false;
    }


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_cash_detail);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("提现");
        // With no model the screen finishes, and none of the views below are set up.
        if (cashInfo == null) {
            finish();
            ToastHelper.getInstance().setText("数据有误!").show();
        } else {
            moneyText = findViewById(R.id.amoney);
            moneyInput = findViewById(R.id.money_time);
            moneyInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String value = editable.toString();
                    // The raw text is stored before any checks, so unit can briefly hold a value
                    // that is then corrected.
                    cashInfo.unit = value;
                    if (isAmountValid(value)) {
                        // Trims to two decimals: "12.345" has its point at index 2 and 3 digits
                        // after it, so it becomes substring(0, 5) = "12.34". setText fires this
                        // watcher again, and the shorter text then passes unchanged.
                        if (value.contains(".") && value.length()-1-value.indexOf(".")>2) {
                            moneyInput.setText(value.substring(0,value.indexOf(".")+3));
                            moneyInput.setSelection(moneyInput.length());
                        }
                    } else if (!value.equals(cashInfo.withdrawableMoney)) {
                        moneyInput.setText(cashInfo.withdrawableMoney);
                        moneyInput.setSelection(moneyInput.length());
                        ToastHelper.getInstance().setText(String.format("本次最多可提现金额%s元", cashInfo.withdrawableMoney)).show();
                    }
                }
            });
            bankButton = findViewById(R.id.bank);
            bankButton.setOnClickListener(this);
            alipayButton = findViewById(R.id.alipay);
            alipayButton.setOnClickListener(this);

            moneyText.setText(String.format("本次最多可提现金额%s元", cashInfo.withdrawableMoney));

            tipText = findViewById(R.id.tip);
            tipText.setText(cashInfo.drawTip);

        }
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            cashInfo = bundle.getParcelable("BUNDLE_CASHMODEL");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onUpdateMoneyNumber(StringPair pair) {

        finish();
    }


    @Override
    public void onClick(View view) {
        // The payment method is written into the shared model as "1" for Alipay or "2" for bank
        // card before the model is sent, so the next screen reads the method from the model.
        if(!ClickUtils.isFastClick()) {
            if (view == bankButton) {
                Intent intent = new Intent(this, CashToBankCardActivity.class);
                cashInfo.accountInfo ="2";
                intent.putExtra("BUNDLE_CASHMODEL", cashInfo);
                startActivity(intent);
            } else if (view == alipayButton) {
                Intent intent = new Intent(this, CashToAlipayActivity.class);
                cashInfo.accountInfo ="1";
                intent.putExtra("BUNDLE_CASHMODEL", cashInfo);
                startActivity(intent);
            }
        }
    }
}
