/*
 * Submits an order's receipt confirmation to a fixed endpoint; getMethod and getEncryptType are
 * both overridden to return 1.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 提交确认收货URL */
public class OrderReceivedRequest extends BaseRequest {

    public OrderReceivedRequest() {
        super("http://api.store.example:8088/customer/order/submit/received");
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
