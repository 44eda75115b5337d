/*
 * Single-screen password reset for the signed-in account. The phone number comes from
 * UserManager's user model rather than an input, and the screen takes the SMS code and new
 * password together. The code button sends an SmsCodeRequest and runs a 60-second countdown
 * through CountdownTask, and an SmsCodeObserver registered between onCreate and onDestroy fills
 * the code field from matching messages. Submitting sends a ResetPwdRequest; when errNo is zero,
 * its callback stores user info, marks the user logged in, posts a SimpleEvent and closes the
 * screen. When UserManager reports isNameEmpty, a BindPhonePopup offers to open
 * BindPhone1Activity.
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
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.question.event.SimpleEvent;
import com.zaldetix.xy.user.SmsObserver;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.request.ResetPwdRequest;
import com.zaldetix.xy.user.request.SmsCodeRequest;
import com.zaldetix.xy.user.widget.BindPhonePopup;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.CryptoUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseSlideActivity implements View.OnClickListener {

    private TextView codeButton;

    private EditText codeInput;

    private EditText passwordInput;

    private TextView submitButton;

    private SmsCodeObserver smsObserver;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_reset);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("管理密码");
        titleBar.setBackButtonText("取消");
        titleBar.showButtons();
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        codeInput = findViewById(R.id.code_input);
        passwordInput = findViewById(R.id.password_input);
        codeButton = findViewById(R.id.code_btn);
        codeButton.setOnClickListener(this);
        // The popup does not block this screen: cancelling only dismisses it, and confirming opens
        // BindPhone1Activity while this activity stays on the back stack.
        if (UserManager.getInstance().isNameEmpty()) {
            final BindPhonePopup bindPhonePopup = new BindPhonePopup(this);
            bindPhonePopup.show();
            bindPhonePopup.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ResetPasswordActivity.this, BindPhone1Activity.class);
                    startActivity(intent);
                    bindPhonePopup.dismiss();
                }
            });
            bindPhonePopup.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bindPhonePopup.dismiss();
                }
            });
        }

    }

    /**
     * Each positive count disables and greys the button and shows the remaining seconds, then
     * queues a one-second CountdownTask. For example, 60 shows 60 and leads to 59, and so on down
     * to 1, whose task calls with 0 to restore the clickable green button.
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
        ResetPasswordActivity activity;
        int seconds;

        public CountdownTask(ResetPasswordActivity activity, int seconds) {
            super(activity.apiClient.getHandler());
            this.activity = activity;
            this.seconds = seconds;
        }

        @Override
        protected void onResult(Object result) {
            onTick((Integer) result);
        }

        protected void onTick(Integer result) {
            // Steps down from its own count rather than the slept value: a task built with 2 calls
            // startCountdown(1), and that call's task then calls startCountdown(0) to re-enable
            // the button.
            activity.startCountdown(seconds - 1);
        }

        @Override
        protected Object doInBackground() {
            return waitOneSecond();
        }

        protected Integer waitOneSecond() {
            // An interrupted sleep is swallowed, so that step may end early but the countdown
            // still advances.
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            return 0;
        }
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped before either branch runs.
        if (ClickUtils.isFastClick()) return;
        if (view == codeButton) {
            // The number is taken from the stored user model, so there is no input to check and
            // every accepted tap sends a request.
            sendCode(UserManager.getInstance().getUserModel().phone);
        } else if (view == submitButton) {
            resetPassword();
        }
    }

    private void sendCode(String phone) {
        SmsCodeRequest request = new SmsCodeRequest(phone);
        apiClient.send(request, new ApiCallback());
        // The countdown starts right away, independent of whether the request succeeds.
        startCountdown(60);
    }

    private void resetPassword() {
        ResetPwdRequest request = new ResetPwdRequest();
        // The same stored phone is used here, encrypted, so the code request and the reset both
        // target the account's number; code and password are read straight from the two inputs.
        request.addParam("phone", CryptoUtils.encrypt(UserManager.getInstance().getUserModel().phone));
        request.addParam("code", codeInput.getText().toString());
        request.addParam("newpwd", passwordInput.getText().toString());

        apiClient.send(request, new ApiCallback() {
            @Override
            public void parseData(JSONObject o, boolean cached) throws JSONException {
                super.parseData(o, cached);
                // Stores the whole response JSON as user info only when errNo is zero.
                if (errNo == 0) {
                    UserManager.getInstance().writeUserInfo(o.toString());
                }
            }

            @Override
            public void onSuccess(String message, boolean cached) {
                // Loading is hidden before anything else so it also goes away on a nonzero errNo,
                // which leaves the screen open.
                hideLoading();
                super.onSuccess(message, cached);
                if (errNo == 0) {
                    // Sets the static flag on LoginActivity and posts SimpleEvent for any
                    // subscriber before finishing, then shows the success toast.
                    LoginActivity.loggedIn = true;
                    EventBus.getDefault().post(new SimpleEvent());
                    finish();
                    ToastHelper.getInstance().setText("重置成功！").show();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                hideLoading();
                super.onError(volleyError);
            }

            @Override
            public void onStart() {
                // Shows the loading message before the base onStart; onSuccess and onError each
                // hide it.
                showLoading("保存登录中");
                super.onStart();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be registered here and unregistered in onDestroy as a pair, so the observer stops
        // receiving SMS changes once the screen is gone.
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
                // takes the four characters after it: 验证码为5678 yields 5678. A body with fewer than
                // four characters after the marker makes substring throw, and the field is left
                // unchanged.
                String message = body.substring(body.indexOf("验证码为") + 4, body.indexOf("验证码为") + 8);
                codeInput.setText(message);
            } catch (Exception e) {
            }
        }
    }
}
