/*
 * Sends share, pay and login requests to WeChat through one lazily created IWXAPI. Before each
 * send it leaves state where the entry activities read it back. shareMessage and loginWeChat set
 * WXEntryActivity.authMode, and loginWeChat also stores the random state that the reply must echo.
 * sendPayRequest keeps the PayModel for WXPayEntryActivity. Pay and login first check that WeChat
 * is installed and show a toast instead when it is not.
 */
package com.zaldetix.xy.wxapi;

import com.zaldetix.xy.base.KeyConstants;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.store.expert.model.PayModel;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigInteger;
import java.security.SecureRandom;

public class WeChatHelper {

    private static IWXAPI api = null;
    /**
     * Holds the model from the last sendPayRequest; it is replaced by the next pay request and is
     * not cleared here.
     */
    private static PayModel pendingPayModel = null;

    public static PayModel getPendingPayModel() {
        return pendingPayModel;
    }

    private static String buildTransaction(final String type) {
        // Appends the current time in milliseconds; for example, "webpage" with a clock of 1000
        // gives "webpage1000".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static void shareMessage(int which, WXMediaMessage wxWebPageObj) {
        // Mode 3 makes WXEntryActivity finish as soon as a reply comes back.
        WXEntryActivity.authMode = 3;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = wxWebPageObj;
        // A which of 3 sends to the timeline; any other value goes to a single chat session.
        req.scene = which == 3 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        getApi().sendReq(req);
    }

    public static void sendPayRequest(String appId, String partnerId,
                                      String prepayId, String nonceStr, String timeStamp, String packageValue,
                                      String sign, PayModel payModel) {
        // check wx app
        if (!getApi().isWXAppInstalled()) {
            ToastHelper.getInstance().setText("微信没有安装！").show();
        } else {
            // Saved before the request goes out so that the pay result screen can find it.
            pendingPayModel = payModel;

            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = partnerId;
            req.prepayId = prepayId;
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.packageValue = packageValue;
            req.sign = sign;

            getApi().sendReq(req);
        }
    }

    public static boolean isWxInstalled() {
        return getApi().isWXAppInstalled();
    }

    public static void loginWeChat() {
        // check wx app
        if (!getApi().isWXAppInstalled()) {
            ToastHelper.getInstance().setText("微信没有安装！").show();
        } else {
            ToastHelper.getInstance().setText("启动微信中").setLongDuration().show();
            WXEntryActivity.authMode = 0;

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // 128 random bits printed as hex give at most 32 digits, fewer when the leading digits
            // are zero.
            req.state = newAuthState();
            WXEntryActivity.authState = req.state;
            getApi().sendReq(req);
        }
    }

    private static String newAuthState() {
        return new BigInteger(128, new SecureRandom()).toString(16);
    }

    private static IWXAPI getApi() {
        if (api == null) {
            // Created on first use with the application context and registered once with the app
            // key.
            api = WXAPIFactory.createWXAPI(PDApplication.getInstance(), KeyConstants.getWxAppKey(),
                    false);
            api.registerApp(KeyConstants.getWxAppKey());
        }
        return api;
    }
}
