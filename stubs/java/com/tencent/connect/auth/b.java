// Stand-in for the QQ connect SDK's main object (com.tencent.tauth.Tencent), under the obfuscated
// name the app calls it by: com.tencent.connect.auth.b. Members as called:
//   b.a(appId, context)            create the instance
//   a(activity, scope, listener)   sign in; answered on the main looper with QQ's JSON: ret 0,
//                                  openid (system property stub.qq.openid, default below),
//                                  access_token, expires_in; the stand-in backend accepts it
//   a(activity)                    sign out
//   getQQToken()
// Each sign-in's scope is recorded (getLoginScopes, a stand-in entry).
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class b {
    private static final List<String> loginScopes = new ArrayList<String>();

    private final QQToken token;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private b(String appId) {
        token = new QQToken(appId);
    }

    public static synchronized b a(String appId, Context context) {
        return new b(appId);
    }

    public int a(Activity activity, String scope, final IUiListener listener) {
        synchronized (loginScopes) {
            loginScopes.add(scope);
        }
        final String openId = System.getProperty("stub.qq.openid", "STANDINQQOPENID000000000000000001");
        final String accessToken = "standin-qq-token-" + openId;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = new JSONObject();
                try {
                    answer.put("ret", 0);
                    answer.put("openid", openId);
                    answer.put("access_token", accessToken);
                    answer.put("pay_token", "");
                    answer.put("expires_in", 7776000);
                    answer.put("pf", "desktop_m_qq-10000144-android-2002-");
                    answer.put("msg", "");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                token.setSession(openId, accessToken);
                if (listener != null) {
                    listener.onComplete(answer);
                }
            }
        });
        return 0;
    }

    public void a(Activity activity) {
        token.setSession(null, null);
    }

    public QQToken getQQToken() {
        return token;
    }

    // ---- stand-in entry (not in the SDK) ----

    public static List<String> getLoginScopes() {
        synchronized (loginScopes) {
            return new ArrayList<String>(loginScopes);
        }
    }
}
