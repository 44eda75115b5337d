/*
 * Fetches one order's details from a fixed endpoint passed to BaseRequest, and overrides getMethod
 * and getEncryptType to return 1.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 订单详情 URL */
public class OrderDetailRequest extends BaseRequest {

    public OrderDetailRequest() {
        super("http://api.store.example:8088/customer/order/detail");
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
