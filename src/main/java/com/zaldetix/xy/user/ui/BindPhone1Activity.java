/*
 * First step of binding a phone number. The user types a number, it is checked locally, and its
 * encrypted form is sent to CheckPhoneRequest. On a status of 0 or 1 the screen opens
 * BindPhone2Activity with the number and a registered flag, then closes itself. The BUNDLE_JUMP
 * extra, read in initData, decides whether the title bar offers a skip button that just finishes
 * the screen.
 */
package com.zaldetix.xy.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.user.request.CheckPhoneRequest;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.CryptoUtils;
import com.zaldetix.xy.utils.PhoneUtils;

public class BindPhone1Activity extends BaseSlideActivity implements View.OnClickListener {

    private TextView submitView;
    private EditText phoneInput;
    /**
     * Stays false unless the launching intent sets BUNDLE_JUMP to true.
     */
    private boolean skipAllowed = false;


    private void checkPhoneRegistered(String phone) {
        showLoading("检测手机号是否注册");
        CheckPhoneRequest request = new CheckPhoneRequest();
        // Only the encrypted number goes into the request. The next screen later gets the plain
        // text.
        request.addParam("phone", CryptoUtils.encrypt(phone));
        apiClient.send(request, new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                hideLoading();
                super.onError(error);
            }

            @Override
            public void onSuccess(String response, boolean isNotCache) {
                super.onSuccess(response, isNotCache);
                // errNo is read after super.onSuccess has run. 0 is forwarded as not registered
                // and 1 as registered; any other value only hides the loading indicator and leaves
                // the user here.
                int currentStatus = errNo;
                Intent intent = new Intent(BindPhone1Activity.this, BindPhone2Activity.class);
                // Re-reads the input field rather than using the phone argument. If the user edits
                // the field while the request is pending, the value passed on can differ from the
                // one that was checked.
                intent.putExtra("BUNDLE_PHONE", phoneInput.getText().toString());
                if (currentStatus == 0) {
                    intent.putExtra("BUNDLE_HAS_REG", false);
                    startActivity(intent);
                    // Finishing after the hand-off means Back from step two does not return to
                    // this screen.
                    finish();
                } else if (currentStatus == 1) {
                    intent.putExtra("BUNDLE_HAS_REG", true);
                    startActivity(intent);
                    finish();
                }
                hideLoading();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_bind_sns_1);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("绑定手机号");
        titleBar.setBackButtonText("取消");
        titleBar.bindActivity(this);
        // initData must already have run, because skipAllowed decides whether a "skip" button
        // appears.
        if (skipAllowed) {
            titleBar.showSubmitButton();
            titleBar.setSubmitButtonText("跳过");
            titleBar.setSubmitOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            titleBar.hideSubmitButton();
        }
        phoneInput = findViewById(R.id.phone_input);

        submitView = findViewById(R.id.submit);
        submitView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing extra or a missing bundle both leave skipping disabled.
            skipAllowed = bundle.getBoolean("BUNDLE_JUMP", false);
        }
    }

    @Override
    public void onClick(View v) {
        // Drops taps that ClickUtils treats as too fast, so one press does not start two checks.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v == submitView) {
            if (PhoneUtils.isValidPhone(phoneInput.getText().toString())) {
                checkPhoneRegistered(phoneInput.getText().toString());
            } else {
                // An invalid number gets a toast only when it is exactly 11 characters long.
                // Shorter or longer input is ignored silently. For example, "1234" shows nothing,
                // while an 11-digit number that isValidPhone rejects shows the valid_phone
                // message.
                if (phoneInput.getText().length() == 11) {
                    ToastHelper.getInstance().setText(getText(R.string.valid_phone)).show();
                }
            }
        }
    }
}
