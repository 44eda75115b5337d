/*
 * Second reset step: takes the phone number and SMS code passed from ResetPassword1Activity, reads
 * a new password, and sends all three in a ResetPwdRequest. When errNo is zero, the response is
 * stored as user info and the user is marked logged in. A SimpleEvent is then posted on EventBus
 * and the screen closes with a success toast.
 */
package com.zaldetix.xy.user.ui;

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
import com.zaldetix.xy.question.event.SimpleEvent;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.request.ResetPwdRequest;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.CryptoUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword2Activity extends BaseSlideActivity implements View.OnClickListener {

    private EditText passwordInput;

    private TextView submitButton;

    /**
     * Both default to empty so the request can still be built when the intent carried no extras at
     * all.
     */
    private String phone = "";
    private String smsCode = "";

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_reset_2);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("新密码");
        titleBar.setBackButtonText("取消");
        titleBar.showButtons();
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        passwordInput = findViewById(R.id.password_input);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Keys must match the extras put by ResetPassword1Activity; a bundle lacking a key
            // yields null here rather than the empty default.
            phone = bundle.getString("BUNDLE_PHONE");
            smsCode = bundle.getString("BUNDLE_MSGCODE");
        }

    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick()) return;
        if (view == submitButton) {
            resetPassword();
        }
    }

    private void resetPassword() {
        ResetPwdRequest request = new ResetPwdRequest();
        // Only the phone number goes through CryptoUtils.encrypt; the code and the new password
        // are added as they are.
        request.addParam("phone", CryptoUtils.encrypt(phone));
        request.addParam("code", smsCode);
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
                // Loading is hidden first so it disappears on every success path, including a
                // nonzero errNo that leaves the screen open.
                hideLoading();
                super.onSuccess(message, cached);
                if (errNo == 0) {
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
                // Shows the loading message before the base onStart runs; onSuccess and onError
                // each hide it again.
                showLoading("保存登录中");
                super.onStart();
            }
        });
    }
}
