/*
 * Submits an order payment to a fixed endpoint set in the constructor; getMethod and
 * getEncryptType both return 1.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 提交付款 URL */
public class PayUrlRequest extends BaseRequest {

    public PayUrlRequest() {
        super("http://api.store.example:8088/customer/order/payurl");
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
