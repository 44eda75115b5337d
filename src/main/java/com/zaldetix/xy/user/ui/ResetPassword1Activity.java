/*
 * Collects a phone number and a four-character SMS code, then hands both to ResetPassword2Activity
 * as the first step of a password reset. Tapping the code button sends an SmsCodeRequest and
 * starts a 60-second countdown. CountdownTask drives that countdown one second at a time by
 * calling back into startCountdown. An SmsCodeObserver is registered on SmsObserver.SMS_URI in
 * onCreate and unregistered in onDestroy, and it fills the code field when a matching message
 * arrives. The agreement view opens the terms page in NongysWebViewActivity.
 */
package com.zaldetix.xy.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.BackgroundTask;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.net.ApiClient;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.user.SmsObserver;
import com.zaldetix.xy.user.request.SmsCodeRequest;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;
import com.zaldetix.xy.utils.PhoneUtils;
import com.zaldetix.xy.web.NongysWebViewActivity;

public class ResetPassword1Activity extends BaseSlideActivity implements View.OnClickListener {

    private TextView codeButton;

    private EditText phoneInput;

    private EditText codeInput;

    private TextView submitButton;

    private View agreementView;

    /**
     * Registered in onCreate and released in onDestroy; the two calls must stay paired so the
     * content observer does not outlive the activity.
     */
    private SmsCodeObserver smsObserver;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_reset_1);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("获取验证码");
        titleBar.setBackButtonText("取消");
        titleBar.showButtons();
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        codeInput = findViewById(R.id.code_input);
        phoneInput = findViewById(R.id.phone_input);
        // Filling the phone field is deferred with post, so it runs on a later pass of the UI
        // thread rather than inside initView.
        phoneInput.post(new Runnable() {
            @Override
            public void run() {
                phoneInput.setText(DensityUtils.getPhoneNumber());
            }
        });
        codeButton = findViewById(R.id.code_btn);
        codeButton.setOnClickListener(this);
        agreementView = findViewById(R.id.sns_register_xieyi);
        agreementView.setOnClickListener(this);
    }

    /**
     * Draws one step of the resend countdown and schedules the next. A positive count greys the
     * button, shows the count and disables clicks, while zero or less restores the green,
     * clickable button. For example, startCountdown(60) shows 60, and each CountdownTask then
     * calls back with 59, 58 and so on until 0 restores the button.
     */
    private void startCountdown(int seconds) {
        if (seconds > 0) {
            codeButton.setBackgroundResource(R.drawable.btn_white_b_grey_l);
            codeButton.setTextColor(getResources().getColor(R.color.master_text_color_2));
            codeButton.setText(String.format("重新发送%s", seconds));
            codeButton.setClickable(false);
            new CountdownTask(this, seconds).execute();
        } else {
            codeButton.setBackgroundResource(R.drawable.btn_master_green);
            codeButton.setTextColor(getResources().getColor(R.color.master_white_color));
            codeButton.setClickable(true);
            codeButton.setText("获取验证码");
        }
    }

    // Waits one second in the background, then shows the next countdown step
    private static class CountdownTask extends BackgroundTask {
        ResetPassword1Activity activity;
        int seconds;

        public CountdownTask(ResetPassword1Activity activity, int seconds) {
            super(activity.apiClient.getHandler());
            this.activity = activity;
            this.seconds = seconds;
        }

        @Override
        protected void onResult(Object result) {
            onTick((Integer) result);
        }

        protected void onTick(Integer result) {
            // The slept value is ignored; the next step is always one less than the count this
            // task was built with.
            activity.startCountdown(seconds - 1);
        }

        @Override
        protected Object doInBackground() {
            return waitOneSecond();
        }

        protected Integer waitOneSecond() {
            // An interrupted sleep is swallowed, so that step may end early but the chain still
            // continues.
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            return 0;
        }
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped before any branch runs.
        if (ClickUtils.isFastClick()) return;
        if (view == codeButton) {
            String phone = phoneInput.getText().toString();
            // An invalid number sends nothing and starts no countdown; only a toast is shown.
            if (PhoneUtils.isValidPhone(phone)) {
                sendCode(phone);
            } else {
                ToastHelper.getInstance().setText(getText(R.string.valid_phone)).show();
            }

        } else if (view == submitButton) {
            String phone = phoneInput.getText().toString();
            String smsCode = codeInput.getText().toString();
            // Length four matches the four characters the SMS observer extracts; any other length
            // blocks the next step with the fill-in toast.
            if (PhoneUtils.isValidPhone(phone) && smsCode.length() == 4) {
                Intent intent = new Intent(this, ResetPassword2Activity.class);
                intent.putExtra("BUNDLE_PHONE", phone);
                intent.putExtra("BUNDLE_MSGCODE", smsCode);
                startActivity(intent);

                // This step is finished, so backing out of the password screen does not return
                // here.
                finish();
            } else {
                ToastHelper.getInstance().setText("请填写信息").show();
            }
        } else if (view == agreementView) {
            Intent intent = new Intent();
            intent.setClass(this, NongysWebViewActivity.class);
            intent.putExtra("BUNDLE_COMMON_WEBVIEW_URL", "http://app.example/h5/user/terms");
            startActivity(intent);
        }
    }

    private void sendCode(String phone) {
        SmsCodeRequest request = new SmsCodeRequest(phone);
        // The plain ApiCallback leaves the send result uninspected, so the countdown starts at
        // once whether or not the request succeeds.
        apiClient.send(request, new ApiCallback());
        startCountdown(60);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smsObserver = new SmsCodeObserver(this, apiClient.getHandler());
        getContentResolver().registerContentObserver(SmsObserver.SMS_URI, true, smsObserver);
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(smsObserver);
        super.onDestroy();
    }

    private class SmsCodeObserver extends SmsObserver {
        public SmsCodeObserver(Context context, ApiClient apiClient) {
            super(context, apiClient);
        }

        @Override
        public boolean isSmsMatch(String address, String name, String body) {
            // A message counts only when it is non-empty and contains both the code marker and the
            // bracketed tag.
            return !TextUtils.isEmpty(body) && body.contains("验证码为")
                    && body.contains("【2131165217】");
        }

        // Fills in the four characters that follow the code marker
        @Override
        public void onSmsReceived(String address, String name, String body) {
            try {
                // The marker is four characters long, so the range from indexOf plus 4 to plus 8
                // takes the four characters after it: a body containing 验证码为1234 yields 1234. If
                // fewer than four characters follow, substring throws and the field is left
                // unchanged.
                String message = body.substring(body.indexOf("验证码为") + 4, body.indexOf("验证码为") + 8);
                codeInput.setText(message);
            } catch (Exception e) {
            }
        }
    }
}
