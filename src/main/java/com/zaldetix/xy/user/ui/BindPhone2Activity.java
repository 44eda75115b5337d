/*
 * Second step of binding a phone number. It receives the number and whether it is already
 * registered. For an unregistered number it shows the code row, requests an SMS code at once, and
 * runs a 60-second resend countdown. Submit sends the encrypted number, code and password. On
 * errNo 0 it stores the returned user data, sets LoginActivity.loggedIn, posts a SimpleEvent and
 * closes.
 */
package com.zaldetix.xy.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.BackgroundTask;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.question.event.SimpleEvent;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.request.BindPhoneRequest;
import com.zaldetix.xy.user.request.SmsCodeRequest;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.CryptoUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BindPhone2Activity extends BaseSlideActivity implements View.OnClickListener {

    private TextView submitView;
    private TextView codeButton;
    private EditText codeInput, passwordInput;
    private boolean hasRegistered;
    private String phone;

    /**
     * Counts down one step: it sleeps about one second on a background thread, then calls back to
     * the owner through the apiClient handler. Each tick creates the next task, so 60 runs as a
     * chain of 60 tasks, down to 0.
     */
    private static class CountdownTask extends BackgroundTask {

        BindPhone2Activity owner;
        int seconds;

        public CountdownTask(BindPhone2Activity mOwner, int seconds) {
            super(mOwner.apiClient.getHandler());
            this.owner = mOwner;
            this.seconds = seconds;

        }

        protected void onTick(Integer currentSeconds) {
            // Ignores currentSeconds, which is always 0 from sleepOneSecond, and uses the stored
            // value instead. For example, a task made with 60 calls startCountdown(59).
            owner.startCountdown(seconds - 1);
        }

        @Override
        protected void onResult(Object response) {
            onTick((Integer) response);
        }

        @Override
        protected Object doInBackground() {
            return sleepOneSecond();
        }

        protected Integer sleepOneSecond() {
            // An interrupt cuts the wait short but is swallowed, so that tick simply arrives
            // early.
            try {
                Thread.sleep(1000);
            } catch (Exception e) {

            }
            return 0;
        }
    }

    private void startCountdown(int countdown) {
        // A positive count greys out the button, shows the seconds left, and disables clicks so no
        // second code request can start. 0 or less restores the green "获取验证码" button.
        if (countdown > 0) {
            codeButton.setBackgroundResource(R.drawable.btn_white_b_grey_l);
            codeButton.setText(String.format("重发（%s秒）", countdown));
            codeButton.setTextColor(getResources().getColor(R.color.master_grey_color));
            codeButton.setClickable(false);
            CountdownTask countdownTask = new CountdownTask(this, countdown);
            countdownTask.execute();
        } else {
            codeButton.setBackgroundResource(R.drawable.btn_master_green);
            codeButton.setTextColor(getResources().getColor(R.color.master_white_color));
            codeButton.setClickable(true);
            codeButton.setText("获取验证码");
        }
    }

    private void sendCode() {
        // The countdown starts before the request is sent, so the button locks even if the SMS
        // request later fails.
        startCountdown(60);
        SmsCodeRequest request = new SmsCodeRequest(phone);
        // The empty callback leaves all results to ApiCallback's default handling.
        apiClient.send(request, new ApiCallback() {
        });
    }

    private void submitBind() {
        BindPhoneRequest bindPhoneRequest = new BindPhoneRequest();
        bindPhoneRequest.addParam("phone", CryptoUtils.encrypt(phone));
        // When hasRegistered is true the code row is hidden, so this sends whatever the field
        // holds, normally empty text.
        bindPhoneRequest.addParam("code", codeInput.getText().toString());
        bindPhoneRequest.addParam("pwd", passwordInput.getText().toString());
        apiClient.send(bindPhoneRequest, new ApiCallback() {
            @Override
            public void onStart() {
                showLoading();
                super.onStart();
            }

            @Override
            public void onError(VolleyError error) {
                hideLoading();
                super.onError(error);
            }

            @Override
            public void parseData(JSONObject data, boolean fromCache) throws JSONException {
                super.parseData(data, fromCache);
                if (errNo == 0) {
                    // The user info is written only on errNo 0, from the raw data JSON.
                    UserManager.getInstance().writeUserInfo(data.toString());
                }
            }

            @Override
            public void onSuccess(String response, boolean isNotCache) {
                hideLoading();
                super.onSuccess(response, isNotCache);
                if (errNo == 0) {
                    // A static flag on LoginActivity that other screens can read. It is set
                    // together with the SimpleEvent post so listeners see a logged-in state.
                    LoginActivity.loggedIn = true;
                    EventBus.getDefault().post(new SimpleEvent());
                    finish();
                }
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_bind_sns_2);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("绑定手机号");
        titleBar.hideSubmitButton();
        titleBar.setBackButtonText("取消");

        passwordInput = findViewById(R.id.password_input);
        codeInput = findViewById(R.id.code_input);
        codeButton = findViewById(R.id.code_btn);
        codeButton.setOnClickListener(this);

        submitView = findViewById(R.id.submit);
        submitView.setOnClickListener(this);
        // hasRegistered and phone come from initData; they are false and null until it runs.
        if (hasRegistered) {
            findViewById(R.id.code_root).setVisibility(View.GONE);
        } else {
            findViewById(R.id.code_root).setVisibility(View.VISIBLE);
            // Unregistered numbers get a code requested automatically as soon as the screen is
            // built.
            sendCode();
        }
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            hasRegistered = bundle.getBoolean("BUNDLE_HAS_REG", false);
            // A missing BUNDLE_PHONE gives an empty string, which would still be encrypted and
            // sent.
            phone = bundle.getString("BUNDLE_PHONE", "");
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v == submitView) {
            submitBind();
        } else if (v == codeButton) {
            sendCode();
        }
    }
}
