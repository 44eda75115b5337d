/*
 * A screen that logs in with a phone number and a texted code. Tapping the send button requests a
 * code. When that succeeds, a 60-step countdown starts: each step is a CountdownTask that waits
 * about a second and calls startCountdown again with one less. Tapping submit sends the encrypted
 * phone number and the code; on success it stores the returned user data, posts a SimpleEvent and
 * closes. A content observer on SmsObserver.SMS_URI is registered in onCreate and unregistered in
 * onDestroy; it fills the code field from a matching incoming text.
 */
package com.zaldetix.xy.user.ui;

import android.content.Context;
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
import com.zaldetix.xy.base.widget.MaxLengthWatcher;
import com.zaldetix.xy.question.event.SimpleEvent;
import com.zaldetix.xy.user.SmsObserver;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.request.LoginRequest;
import com.zaldetix.xy.user.request.SmsCodeRequest;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.CryptoUtils;
import com.zaldetix.xy.utils.DensityUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsLoginActivity extends BaseSlideActivity implements View.OnClickListener {

    private TextView submitButton;
    private TextView sendCodeButton;
    private EditText phoneInput;
    private EditText codeInput;
    /**
     * Created in onCreate and held here so onDestroy can unregister the same instance.
     */
    private SmsCodeObserver smsObserver;

    /**
     * Drives the countdown display: a positive time greys out and disables the button and
     * schedules the next step, while zero or below restores the green, clickable button. For
     * example, startCountdown(60) shows "重新发送60", then 59, and so on, until startCountdown(0)
     * resets the button, giving 60 one-second steps.
     */
    private void startCountdown(int time) {
        if (time > 0) {
            sendCodeButton.setBackgroundResource(R.drawable.btn_white_b_grey_l);
            sendCodeButton.setTextColor(getResources().getColor(R.color.master_text_color_2));
            sendCodeButton.setText(String.format("重新发送%s", time));
            sendCodeButton.setClickable(false);
            new CountdownTask(this, time).execute();
        } else {
            sendCodeButton.setBackgroundResource(R.drawable.btn_master_green);
            sendCodeButton.setTextColor(getResources().getColor(R.color.master_white_color));
            sendCodeButton.setClickable(true);
            sendCodeButton.setText("获取验证码");
        }
    }

    /**
     * Runs a one-second wait through BackgroundTask on the handler from apiClient, then asks its
     * activity for the next step of the countdown.
     */
    private static class CountdownTask extends BackgroundTask {
        SmsLoginActivity activity;
        int seconds;

        public CountdownTask(SmsLoginActivity activity, int seconds) {
            super(activity.apiClient.getHandler());
            this.activity = activity;
            this.seconds = seconds;
        }

        /**
         * The Integer is ignored; the next step comes from the seconds this task was built with.
         */
        protected void onResult(Integer value) {
            activity.startCountdown(seconds-1);
        }

        @Override
        protected void onResult(Object result) {
            onResult((Integer) result);
        }

        @Override
        protected Object doInBackground() {
            return waitOneSecond();
        }

        /**
         * Always returns 0, whether or not the sleep was interrupted, so an interrupted wait only
         * shortens that step.
         */
        protected Integer waitOneSecond() {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                // do nothing
            }
            return 0;
        }
    }

    private void requestSmsCode() {
        SmsCodeRequest request = new SmsCodeRequest(phoneInput.getText().toString());
        apiClient.send(request, new ApiCallback() {
            @Override
            public void onSuccess(String responseString, boolean fromCache) {
                super.onSuccess(responseString, fromCache);
                // errNo is a field inherited from ApiCallback, checked after super.onSuccess has
                // run; the countdown, and so the button lock, starts only on a zero errNo.
                if (errNo == 0) {
                    startCountdown(60);
                }
            }
        });
    }

    private void login() {
        LoginRequest loginRequest = new LoginRequest();
        // The phone number is passed through CryptoUtils.encrypt, while the code is sent as typed.
        loginRequest.addParam("phone", CryptoUtils.encrypt(phoneInput.getText().toString()));
        loginRequest.addParam("code", codeInput.getText().toString());
        apiClient.send(loginRequest, new ApiCallback() {
            @Override
            public void onStart() {
                // The loading indicator shown here is hidden in both onSuccess and onError.
                SmsLoginActivity.this.showLoading();
                super.onStart();
            }

            @Override
            public void onSuccess(String responseString, boolean fromCache) {
                SmsLoginActivity.this.hideLoading();
                super.onSuccess(responseString, fromCache);
                if (errNo == 0) {
                    // Sets the static flag on LoginActivity before posting the event and closing,
                    // so anything reading it after the event sees the logged-in state.
                    LoginActivity.loggedIn = true;
                    EventBus.getDefault().post(new SimpleEvent());
                    SmsLoginActivity.this.finish();
                }
            }

            @Override
            public void parseData(JSONObject dataObject, boolean fromCache) throws JSONException {
                super.parseData(dataObject, fromCache);
                if (errNo == 0) {
                    // Only a zero errNo saves the data object as the stored user info; parseData
                    // and onSuccess each check errNo separately.
                    UserManager.getInstance().writeUserInfo(dataObject.toString());
                }
            }

            @Override
            public void onError(VolleyError error) {
                SmsLoginActivity.this.hideLoading();
                super.onError(error);
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_sms_login);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("短信验证登录");
        titleBar.showBackButton();
        titleBar.setBackButtonText("取消");
        phoneInput = findViewById(R.id.sns_phone_input);
        // Posting to the view's queue makes the prefill run after initView returns, not during it.
        phoneInput.post(new Runnable() {
            @Override
            public void run() {
                phoneInput.setText(DensityUtils.getPhoneNumber());
            }
        });
        codeInput = findViewById(R.id.sns_code_input);
        // A limit of 4 matches the four characters that onSmsReceived copies into this field.
        codeInput.addTextChangedListener(new MaxLengthWatcher(4, codeInput));

        sendCodeButton = findViewById(R.id.sns_code_submit);
        sendCodeButton.setOnClickListener(this);

        submitButton = findViewById(R.id.sns_register_button_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Returns early when ClickUtils.isFastClick reports true, so rapid taps on either button
        // send no request.
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (v == submitButton) {
            login();
        } else if (v == sendCodeButton) {
            requestSmsCode();
        }
    }

    /**
     * An inner class, so it can write to codeInput of the enclosing activity.
     */
    private class SmsCodeObserver extends SmsObserver {

        public SmsCodeObserver(Context context, ApiClient client) {
            super(context, client);
        }

        @Override
        public boolean isSmsMatch(String smsFrom, String smsUrl, String smsBody) {
            // A null or empty body is rejected before the contains checks run.
            if (TextUtils.isEmpty(smsBody)) {
                return false;
            }

            // Both marker texts must appear in the body for it to match.
            return smsBody.contains("验证码为") && smsBody.contains("【2131165217】");
        }

        @Override
        public void onSmsReceived(String smsFrom, String smsUrl, String smsText) {
            // The marker "验证码为" is four characters, so the code spans from its index plus 4 to its
            // index plus 8. For example, with the marker at index 10, characters 14 to 17 are
            // copied. A text too short to cut throws, is caught, and leaves the field unchanged.
            try {
                // the code is the four characters following the marker text
                String code = smsText.substring(smsText.indexOf("验证码为") + 4, smsText.indexOf("验证码为") + 8);
                codeInput.setText(code);
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smsObserver = new SmsCodeObserver(this, apiClient.getHandler());
        getContentResolver().registerContentObserver(SmsObserver.SMS_URI, true, smsObserver);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the observer from writing to this activity's
        // views once it is gone.
        getContentResolver().unregisterContentObserver(smsObserver);
        super.onDestroy();
    }
}
