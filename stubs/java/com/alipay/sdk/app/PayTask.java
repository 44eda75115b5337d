// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), a billing service. pay records the
// order and answers unpaid, in Alipay's result format:
//   resultStatus={6001};memo={用户中途取消};result={}        (the default: cancelled by the user)
//   resultStatus={4000};memo={订单信息错误};result={}        (an empty order)
// Only a test's own call to answerNextPayPaid() makes the next payment answer paid (9000); as
// Alipay does, the paid payment is then told to the merchant's server: its trade number posted to
// the notify_url that the order info carries.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    private static final List<String> orders = new ArrayList<String>();
    private static boolean nextPaid;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        synchronized (orders) {
            orders.add(orderInfo);
        }
        if (orderInfo == null || orderInfo.isEmpty()) {
            return "resultStatus={4000};memo={订单信息错误};result={}";
        }
        if (takePaid()) {
            notifyPaid(orderInfo);
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    /** Posts trade_status=TRADE_SUCCESS with the order's out_trade_no to its notify_url. */
    private static void notifyPaid(String orderInfo) {
        Matcher url = Pattern.compile("notify_url=\"([^\"]*)\"").matcher(orderInfo);
        Matcher trade = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(orderInfo);
        if (!url.find() || !trade.find()) return;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url.group(1)).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("trade_status=TRADE_SUCCESS&out_trade_no=" + URLEncoder.encode(trade.group(1), "UTF-8")).getBytes("UTF-8"));
            }
            c.getResponseCode();
            c.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- stand-in entries (not in the SDK) ----

    /** For a test only: the next payment is answered paid. */
    public static synchronized void answerNextPayPaid() {
        nextPaid = true;
    }

    private static synchronized boolean takePaid() {
        boolean paid = nextPaid;
        nextPaid = false;
        return paid;
    }

    public static List<String> getOrders() {
        synchronized (orders) {
            return new ArrayList<String>(orders);
        }
    }
}
