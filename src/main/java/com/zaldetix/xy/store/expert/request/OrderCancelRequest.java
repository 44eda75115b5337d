/*
 * Submits an order cancellation to a fixed endpoint given to BaseRequest, with getMethod and
 * getEncryptType each overridden to return 1.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 提交取消订单 URL */
public class OrderCancelRequest extends BaseRequest {

    public OrderCancelRequest() {
        super("http://api.store.example:8088/customer/order/submit/cancel");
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
