// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory) and the WeChat app
// behind it (a sign-in, share and billing service). Each request sent is recorded
// (getSentRequests, a stand-in entry) and answered as WeChat answers: on the main looper it starts
// the app's <package>.wxapi.WXEntryActivity (sign-in, share) or .wxapi.WXPayEntryActivity
// (payment) with the answer in the intent's extras, which handleIntent reads back.
//   sign-in: errCode 0, code = system property stub.wechat.code (default "standin-wechat-code"),
//            state as asked; the stand-in backend accepts the code
//   share:   errCode 0
//   payment: unpaid (errCode -2, cancelled by the user); only a test's own call to
//            answerNextPayPaid() makes the next payment answer paid (errCode 0); as WeChat Pay
//            does, the paid payment is then told to the merchant's server: the trade number that
//            the server placed with the prepay id (placeOrder) posted to its notify URL
// WeChat counts as installed unless the system property stub.wechat.installed is "false".
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXAPIFactory {
    private static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();
    private static boolean nextPayPaid;
    /** prepay id -> {trade number, notify URL}, as the merchant's server placed them. */
    private static final Map<String, String[]> placedOrders = new HashMap<String, String[]>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context, appId);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI(context, appId);
    }

    // ---- stand-in entries (not in the SDK) ----

    public static List<BaseReq> getSentRequests() {
        synchronized (sentRequests) {
            return new ArrayList<BaseReq>(sentRequests);
        }
    }

    /** For a test only: the next payment request is answered paid. */
    public static synchronized void answerNextPayPaid() {
        nextPayPaid = true;
    }

    private static synchronized boolean takePaid() {
        boolean paid = nextPayPaid;
        nextPayPaid = false;
        return paid;
    }

    /** WeChat Pay's server side: the merchant's server places an order under a prepay id. */
    public static synchronized void placeOrder(String prepayId, String outTradeNo, String notifyUrl) {
        placedOrders.put(prepayId, new String[]{outTradeNo, notifyUrl});
    }

    /** Posts result_code=SUCCESS with the placed order's out_trade_no to its notify URL. */
    private static void notifyPaid(String prepayId) {
        String[] order;
        synchronized (WXAPIFactory.class) {
            order = placedOrders.get(prepayId);
        }
        if (order == null) return;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(order[1]).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("result_code=SUCCESS&out_trade_no=" + URLEncoder.encode(order[0], "UTF-8")).getBytes("UTF-8"));
            }
            c.getResponseCode();
            c.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** An answer other than sign-in: its type and error code only. */
    private static final class StandInResp extends BaseResp {
        private final int type;

        StandInResp(int type) {
            this.type = type;
        }

        @Override
        public int getType() {
            return type;
        }
    }

    private static final class StandInWXAPI implements IWXAPI {
        private final Context context;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private String registeredAppId;

        StandInWXAPI(Context context, String appId) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        @Override
        public boolean registerApp(String appId) {
            registeredAppId = appId;
            return appId != null && !appId.isEmpty();
        }

        @Override
        public boolean isWXAppInstalled() {
            return !"false".equalsIgnoreCase(System.getProperty("stub.wechat.installed"));
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !isWXAppInstalled()) {
                return false;
            }
            synchronized (sentRequests) {
                sentRequests.add(req);
            }
            BaseResp resp;
            String activity;
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = System.getProperty("stub.wechat.code", "standin-wechat-code");
                auth.state = ((SendAuth.Req) req).state;
                resp = auth;
                activity = ".wxapi.WXEntryActivity";
            } else if (req instanceof SendMessageToWX.Req) {
                resp = new StandInResp(SendMessageToWX.TYPE);
                activity = ".wxapi.WXEntryActivity";
            } else if (req instanceof PayReq) {
                resp = new StandInResp(PayReq.TYPE);
                resp.errCode = takePaid() ? 0 : -2;
                if (resp.errCode == 0) notifyPaid(((PayReq) req).prepayId);
                activity = ".wxapi.WXPayEntryActivity";
            } else {
                return false;
            }
            resp.transaction = req.transaction;
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            final Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + activity));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(extras);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            });
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey(BaseResp.KEY_TYPE) || handler == null) {
                return false;
            }
            int type = extras.getInt(BaseResp.KEY_TYPE);
            BaseResp resp;
            if (type == SendAuth.TYPE) {
                resp = new SendAuth.Resp(extras);
            } else {
                resp = new StandInResp(type);
                resp.fromBundle(extras);
            }
            handler.onResp(resp);
            return true;
        }
    }
}
