/*
 * Submits an order confirmation to a fixed endpoint set in the constructor; getMethod and
 * getEncryptType both return the constant 1.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 提交确认订单 URL */
public class OrderConfirmRequest extends BaseRequest {

    public OrderConfirmRequest() {
        super("http://api.store.example:8088/customer/order/submit/confirm");
    }

    @Override
    public int getMethod() {
        return 1;
    }

    @Override
    public int getEncryptType() {
        return 1;
    }
}
