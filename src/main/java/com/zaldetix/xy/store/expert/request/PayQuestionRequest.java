/*
 * Submits payment for a posted order to a fixed endpoint given to BaseRequest, with getMethod and
 * getEncryptType each overridden to return 1.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 提交发单支付 URL */
public class PayQuestionRequest extends BaseRequest {

    public PayQuestionRequest() {
        super("http://api.store.example:8088/customer/order/payquestion");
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
