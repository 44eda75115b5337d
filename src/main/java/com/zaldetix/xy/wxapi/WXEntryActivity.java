/*
 * Receives the WeChat auth reply and, in login mode, trades its code with the server for user
 * info. authMode and authState are static fields that WeChatHelper writes before it sends a
 * request, and handleAuthResponse reads them for every intent from onCreate or onNewIntent. In
 * mode 0 the reply's state must equal the stored non-empty state before the code goes out in a
 * WeixinBindRequest. A success with errNo 0 stores the user JSON, sets LoginNewActivity.loggedIn
 * and posts a SimpleEvent.
 */
package com.zaldetix.xy.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.question.event.SimpleEvent;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.request.WeixinBindRequest;
import com.zaldetix.xy.user.ui.LoginNewActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity {
    /**
     * WeChatHelper sets 0 for login and 3 for share; mode 1 leaves the activity open and does
     * nothing.
     */
    public static int authMode = 0;
    /**
     * State sent with the last login request; empty when no login reply is awaited.
     */
    public static String authState = "";

    private void handleAuthResponse(Intent intent) {
        SendAuth.Resp resp = new SendAuth.Resp(intent.getExtras());
        if (resp.errCode == 0) {
            switch (authMode) {
                case 0:
                    if (!TextUtils.isEmpty(authState) && authState.equals(resp.state)) {
                        // Cleared before use, so the same reply delivered again no longer matches
                        // and just finishes the activity.
                        authState = "";
                        loginWithCode(resp.code);
                    } else {
                        finish();
                    }
                    break;
                case 1:
                    break;
                case 3:
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        } else {
            finish();
        }
    }

    private void loginWithCode(final String code) {
        // An empty code ends the attempt at once with the failure toast.
        if (TextUtils.isEmpty(code)) {
            ToastHelper.getInstance().setText("微信登录失败").show();
            finish();
            return;
        }

        showLoading("微信登录中");
        WeixinBindRequest request = new WeixinBindRequest();
        request.addParam("code", code);

        apiClient.send(request, new ApiCallback() {

            @Override
            public void onError(VolleyError ve) {
                WXEntryActivity.this.hideLoading();
                ToastHelper.getInstance().setText("微信登录失败").show();
                WXEntryActivity.this.finish();
                super.onError(ve);
            }

            @Override
            public void onSuccess(String data, boolean isCache) {
                super.onSuccess(data, isCache);
                WXEntryActivity.this.hideLoading();
                if (errNo == 0) {
                    LoginNewActivity.loggedIn = true;
                    EventBus.getDefault().post(new SimpleEvent());
                    ToastHelper.getInstance().setText("微信登录成功").show();
                }
                // Finishes after every reply, so a non-zero errNo closes the screen with no toast.
                WXEntryActivity.this.finish();
            }

            @Override
            public void parseData(JSONObject json, boolean isCache) throws JSONException {
                super.parseData(json, isCache);
                if (errNo == 0) {
                    UserManager.getInstance().writeUserInfo(json.toString());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weixin);

        handleAuthResponse(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A reply to an instance that is already open takes the same path as a fresh start.
        handleAuthResponse(intent);
    }
}
