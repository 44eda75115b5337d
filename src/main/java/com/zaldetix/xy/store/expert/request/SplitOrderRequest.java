/*
 * Submits an order split to a fixed endpoint passed to BaseRequest; getMethod and getEncryptType
 * are each overridden to return 1.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 提交分单URL */
public class SplitOrderRequest extends BaseRequest {

    public SplitOrderRequest() {
        super("http://api.store.example:8088/customer/order/splitorder");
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
