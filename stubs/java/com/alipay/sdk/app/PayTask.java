// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), a billing service. pay records the
// order and answers unpaid, in Alipay's result format:
//   resultStatus={6001};memo={用户中途取消};result={}        (the default: cancelled by the user)
//   resultStatus={4000};memo={订单信息错误};result={}        (an empty order)
// Only a test's own call to answerNextPayPaid() makes the next payment answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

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
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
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
