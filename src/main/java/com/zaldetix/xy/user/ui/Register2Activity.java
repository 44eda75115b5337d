/*
 * The second registration step. It sends an SMS code to the phone from BUNDLE_PHONE and runs a
 * 60-second resend countdown on the code button. Submit sends phone, code and password with
 * RegRequest. A content observer watches incoming SMS and copies a matching code into the input.
 * On success the screen stores the user info, posts a SimpleEvent, shows UserManager's
 * perfect-info dialog and finishes. onCreate registers the observer and onDestroy unregisters it.
 */
package com.zaldetix.xy.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.BackgroundTask;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.net.ApiClient;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.question.event.SimpleEvent;
import com.zaldetix.xy.user.SmsObserver;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.request.RegRequest;
import com.zaldetix.xy.user.request.SmsCodeRequest;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.CryptoUtils;
import com.zaldetix.xy.web.NongysWebViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class Register2Activity extends BaseSlideActivity implements View.OnClickListener {

    private EditText codeInput;
    private EditText passwordInput;

    private TextView codeButton;
    private TextView submitButton;
    private View agreementView;

    private SmsCodeObserver smsObserver;

    private String phone = "";

    // Waits one second in the background, then updates the resend countdown
    private static class CountdownTask extends BackgroundTask {

        Register2Activity activity;
        int seconds;

        public CountdownTask(Register2Activity activity, int seconds) {
            super(activity.apiClient.getHandler());
            this.activity = activity;
            this.seconds = seconds;
        }

        /**
         * Ignores progress and reports seconds - 1, so each task moves the countdown down by one;
         * for example, a task built with 60 updates the button to 59.
         */
        protected void onTick(Integer progress) {
            activity.updateCodeButton(seconds - 1);
        }

        @Override
        protected void onResult(Object result) {
            // doInBackground returns 0, which is cast here and passed on but not used by onTick.
            onTick((Integer) result);
        }

        @Override
        protected Object doInBackground() {
            return sleepOneSecond();
        }

        protected Integer sleepOneSecond() {
            try {
                // If the sleep is interrupted the exception is swallowed, and the tick still
                // fires, possibly early.
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            return 0;
        }
    }

    // Fills in the verification code from an incoming SMS
    private class SmsCodeObserver extends SmsObserver {

        public SmsCodeObserver(Context context, ApiClient requestHelper) {
            super(context, requestHelper);
        }

        @Override
        public boolean isSmsMatch(String protocol, String address, String body) {
            // Matches only non-empty bodies that contain both the code marker text and the
            // bracketed tag; protocol and address are not checked.
            return !TextUtils.isEmpty(body) && body.contains("验证码为") && body.contains("【2131165217】");
        }

        @Override
        public void onSmsReceived(String protocol, String address, String body) {
            try {
                // Takes the four characters right after the four-character marker. For example, a
                // marker at index 10 gives substring(14, 18). A body too short for that throws,
                // the catch swallows it, and the field is left unchanged.
                String auth = body.substring(body.indexOf("验证码为") + 4, body.indexOf("验证码为") + 8);
                codeInput.setText(auth);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A positive count shows a disabled grey "resend N" button and starts a CountdownTask, which
     * calls back with count - 1 after about one second. At 0 the button returns to its clickable
     * green "get code" state. Starting from 60, this gives 60 one-second steps.
     */
    private void updateCodeButton(int count) {
        if (count > 0) {
            codeButton.setBackgroundResource(R.drawable.btn_white_b_grey_l);
            codeButton.setTextColor(getResources().getColor(R.color.master_text_color_2));
            codeButton.setText(String.format("重新发送%s", count));
            codeButton.setClickable(false);
            new CountdownTask(Register2Activity.this, count).execute();
        } else {
            codeButton.setBackgroundResource(R.drawable.btn_master_green);
            codeButton.setTextColor(getResources().getColor(R.color.master_white_color));
            codeButton.setClickable(true);
            codeButton.setText("获取验证码");
        }
    }

    private void sendSmsCode(String phone) {
        SmsCodeRequest request = new SmsCodeRequest(phone);
        // The response is not inspected; the countdown starts at once, whatever the request's
        // outcome.
        apiClient.send(request, new ApiCallback());
        updateCodeButton(60);
    }


    private void submitRegister() {
        RegRequest request = new RegRequest();
        request.addParam("phone", CryptoUtils.encrypt(phone));
        request.addParam("code", codeInput.getText().toString());
        request.addParam("pwd", passwordInput.getText().toString());
        // The loading overlay is shown in onStart and hidden in both onSuccess and onError.
        apiClient.send(request, new ApiCallback() {
            @Override
            public void onSuccess(String responseString, boolean isCachedData) {
                hideLoading();
                super.onSuccess(responseString, isCachedData);
                if (errNo == 0) {
                    // Same post-login steps as PhoneLoginActivity: marks the login flag and posts
                    // a SimpleEvent so open screens such as NewUserInfoActivity reload.
                    LoginActivity.loggedIn = true;
                    EventBus.getDefault().post(new SimpleEvent());
                    // The dialog is requested with this activity as context just before it
                    // finishes.
                    UserManager.getInstance().showPerfectInfoDialog(Register2Activity.this);
                    Register2Activity.this.finish();
                }
            }

            @Override
            public void parseData(JSONObject data, boolean isCachedData) throws JSONException {
                super.parseData(data, isCachedData);
                if (errNo == 0) {
                    UserManager.getInstance().writeUserInfo(data.toString());
                }
            }

            @Override
            public void onError(VolleyError e) {
                hideLoading();
                super.onError(e);
            }

            @Override
            public void onStart() {
                showLoading("注册中");
                super.onStart();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_msgcode);

        BaseTitleBar titleBar = this.findViewById(R.id.title_bar);

        titleBar.setTitle("获取验证码");
        titleBar.hideSubmitButton();

        submitButton = this.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        codeInput = this.findViewById(R.id.code_input);
        passwordInput = this.findViewById(R.id.password_input);

        codeButton = this.findViewById(R.id.code_btn);
        codeButton.setOnClickListener(this);

        agreementView = findViewById(R.id.sns_register_xieyi);
        agreementView.setOnClickListener(this);

        // Sends a code as soon as the screen opens, which relies on initData having already set
        // phone.
        sendSmsCode(phone);
    }

    @Override
    protected void initData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getString without a default returns null when the extra is absent, which
            // replaces the empty-string default.
            phone = bundle.getString("BUNDLE_PHONE");
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick())
            return;

        if (v == codeButton) {
            sendSmsCode(phone);
        } else if (v == submitButton) {
            submitRegister();
        } else if (v == agreementView) {
            Intent intent = new Intent();
            intent.setClass(this, NongysWebViewActivity.class);
            // Opens the agreement page in NongysWebViewActivity, passed through the
            // BUNDLE_COMMON_WEBVIEW_URL extra.
            intent.putExtra("BUNDLE_COMMON_WEBVIEW_URL", "http://app.example/h5/user/terms");
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smsObserver = new SmsCodeObserver(this, apiClient.getHandler());
        // The observer is registered with descendants enabled, so changes below
        // SmsObserver.SMS_URI also notify it. onDestroy unregisters this same instance.
        getContentResolver().registerContentObserver(SmsObserver.SMS_URI, true, smsObserver);
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(smsObserver);
        super.onDestroy();
    }
}
