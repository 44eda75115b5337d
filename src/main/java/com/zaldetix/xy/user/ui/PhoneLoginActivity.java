/*
 * Password login by phone number. Submit sends a LoginRequest carrying the encrypted phone, the
 * password and an app id. A response with errNo 0 stores the returned user info; if the phone is
 * also valid, the screen marks the login, posts a SimpleEvent and closes. The reset-password and
 * SMS-login buttons hand over to other screens and finish this one. initData reads an optional
 * preset phone and a close flag from the intent, and initView uses the preset.
 */
package com.zaldetix.xy.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.question.event.SimpleEvent;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.request.LoginRequest;
import com.zaldetix.xy.utils.AppIdProvider;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.CryptoUtils;
import com.zaldetix.xy.utils.DensityUtils;
import com.zaldetix.xy.utils.PhoneUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginActivity extends BaseSlideActivity implements View.OnClickListener {

    private EditText phoneInput, passwordInput;
    private TextView submitButton, resetButton, quickLoginButton;
    private String presetPhone = "";
    /**
     * When the BUNDLE_NEEDCLOSE extra is true, any later intent delivered to this activity
     * finishes it.
     */
    private boolean finishOnNewIntent = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_phone_login);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("手机号登录");
        titleBar.setBackButtonText("取消");
        titleBar.hideSubmitButton();

        phoneInput = findViewById(R.id.login_input_username);
        // The posted text is applied after initView returns, so it replaces the preset phone that
        // is set further down.
        phoneInput.post(new Runnable() {

            @Override
            public void run() {
                phoneInput.setText(DensityUtils.getPhoneNumber());
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A valid number moves focus to the password field. An 11-character string that
                // fails validation shows the valid_phone toast, and shorter input shows nothing.
                if (PhoneUtils.isValidPhone(s.toString())) {
                    passwordInput.requestFocus();
                } else if (s.length() == 11) {
                    // 11个有效字符但是错误的手机号
                    ToastHelper.getInstance().setText(getText(R.string.valid_phone)).show();
                }
            }
        });
        // Assigned before phoneInput.setText(presetPhone) below, because that call fires the
        // watcher, which may call passwordInput.requestFocus().
        passwordInput = findViewById(R.id.login_input_password);

        submitButton = findViewById(R.id.login_button_submit);
        submitButton.setOnClickListener(this);

        resetButton = findViewById(R.id.login_button_reset);
        resetButton.setOnClickListener(this);

        phoneInput.setText(presetPhone);

        quickLoginButton = findViewById(R.id.login_button_quick);
        quickLoginButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            finishOnNewIntent = bundle.getBoolean("BUNDLE_NEEDCLOSE", false);
            // Falls back to an empty string when the extra is absent, which keeps the presetPhone
            // field non-null.
            presetPhone = bundle.getString("BUNDLE_PHONE", "");
        }
    }

    @Override
    public void onClick(final View v) {
        if (ClickUtils.isFastClick())
            return;
        if (v == submitButton) {
            // Captured as final, so the callback checks the same text that was sent even if the
            // field changes while the request is in flight.
            final String phone = phoneInput.getText().toString();
            LoginRequest request = new LoginRequest();
            // The phone passes through CryptoUtils.encrypt before being added; aid comes from
            // AppIdProvider.
            request.addParam("phone", CryptoUtils.encrypt(phone));
            request.addParam("pwd", passwordInput.getText().toString());
            request.addParam("aid", AppIdProvider.getAppId());

            showLoading("登录中，请稍后");

            apiClient.send(request, new ApiCallback() {
                @Override
                public void onSuccess(String responseString, boolean isCachedData) {
                    super.onSuccess(responseString, isCachedData);
                    if (errNo == 0) {
                        if (PhoneUtils.isValidPhone(phone)) {
                            LoginActivity.loggedIn = true;
                            EventBus.getDefault().post(new SimpleEvent());
                            finish();
                        } else {
                            ToastHelper.getInstance().setText(getText(R.string.valid_phone)).show();
                        }
                    }
                    hideLoading();
                }

                @Override
                public void parseData(JSONObject data, boolean isCachedData) throws JSONException {
                    super.parseData(data, isCachedData);
                    // Stores the whole data object's JSON text as the user info, and only when
                    // errNo is 0.
                    if (errNo == 0) {
                        UserManager.getInstance().writeUserInfo(data.toString());
                    }
                }
            });
        } else if (v == resetButton) {
            Intent intent = new Intent();
            intent.setClass(this, ResetPassword1Activity.class);
            startActivity(intent);
            // This screen closes after handing over, so pressing back on the next screen does not
            // return here.
            finish();
        } else if (v == quickLoginButton) {
            Intent intent = new Intent();
            intent.setClass(this, SmsLoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (finishOnNewIntent) {
            finish();
        }
    }
}
