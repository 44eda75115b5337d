/*
 * Runs QQ login for an activity and hands the result to the server. login calls a on the b
 * instance made in the constructor, passing a listener that holds the activity only weakly. Cancel
 * and error show a failure toast, while completion posts the response text as the "info" parameter
 * of a QqBindRequest. When that request returns errNo 0 the response JSON is stored as user info
 * and a success toast and a SimpleEvent follow; the activity is finished after any successful
 * reply. Every listener outcome ends by calling logout, which skips the call when the activity is
 * gone or finishing.
 */
package com.zaldetix.xy.wxapi;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldetix.xy.base.KeyConstants;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.question.event.SimpleEvent;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.request.QqBindRequest;
import com.tencent.connect.auth.b;
import com.tencent.open.utils.g;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginHelper {

    private b tencentApi = null;

    /**
     * Made from the QQ app key and the application context rather than from an activity.
     */
    public QQLoginHelper() {
        tencentApi = b.a(KeyConstants.getQQAppKey(), PDApplication.getInstance());
    }

    private void showLoginFailure() {
        Toast.makeText(PDApplication.getInstance(), "QQ登录失败", Toast.LENGTH_SHORT).show();
    }

    public b getTencentApi() {
        return tencentApi;
    }

    /**
     * Shows the starting toast before calling a; the outcome arrives later through
     * QQLoginListener.
     */
    public void login(Activity activity) {
        ToastHelper.getInstance().setText("启动QQ中").show();
        tencentApi.a(activity, "get_simple_userinfo,get_userinfo,get_info", new
                QQLoginListener(activity));
    }

    public void logout(Activity activity) {
        if (tencentApi != null && activity != null && !activity.isFinishing())
            tencentApi.a(activity);
    }

    /**
     * Returns false when g.a gives null for the QQ package name, and otherwise whatever g.b
     * returns.
     */
    public boolean isQQInstalled(Activity activity) {
        return g.a(activity, "com.tencent.mobileqq") != null ? g.b(activity) : false;
    }

    private class QQLoginListener implements IUiListener {
        /**
         * Weak so that a pending login does not hold a closed activity; each use reads it again
         * and may get null.
         */
        final WeakReference<Activity> activityRef;

        public QQLoginListener(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onCancel() {
            showLoginFailure();
            logout(activityRef.get());
        }

        @Override
        public void onError(UiError uiError) {
            showLoginFailure();
            logout(activityRef.get());
        }

        @Override
        public void onComplete(Object response) {
            if (null != response) {
                QqBindRequest request = new QqBindRequest();
                // The response object is sent as its toString text and is not parsed here.
                request.addParam("info", response.toString());
                // With the activity already gone, nothing is sent to the server.
                if (activityRef.get() != null) {
                    PDApplication.getInstance().getExecutorHolder().send(request, new ApiCallback() {

                        @Override
                        public void onError(VolleyError error) {
                            // A network error only shows the toast and leaves the activity open.
                            showLoginFailure();
                            super.onError(error);
                        }

                        @Override
                        public void onSuccess(String data, boolean cacheData) {
                            super.onSuccess(data, cacheData);
                            if(errNo == 0) {
                                Toast.makeText(PDApplication.getInstance(), "QQ登录成功", Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new SimpleEvent());
                            }
                            // Finishes even when errNo is not 0, so a rejected bind closes the
                            // screen without a success toast.
                            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                                activityRef.get().finish();
                            }
                        }

                        @Override
                        public void parseData(JSONObject jsonObject, boolean cacheData) throws
                                JSONException {
                            super.parseData(jsonObject, cacheData);
                            // The whole response JSON is saved as user info only when errNo is 0,
                            // as on the WeChat path.
                            if (errNo == 0) {
                                UserManager.getInstance().writeUserInfo(jsonObject.toString());
                            }
                        }
                    });
                }
            }
            // Runs right after the request is queued, without waiting for its reply, and also when
            // response is null.
            logout(activityRef.get());
        }
    }
}
