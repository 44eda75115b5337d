// Stand-in for the QQ connect SDK (com.tencent.connect.auth.QQToken): the app id and, after a
// sign-in, the signed-in user's open id and access token.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;

    QQToken(String appId) {
        this.appId = appId;
    }

    void setSession(String openId, String accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
