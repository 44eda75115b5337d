/*
 * Requests an Alipay signature: the constructor passes a fixed endpoint to BaseRequest, and
 * getMethod and getEncryptType each return 1.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 获取支付宝签名 Url */
public class AliSignRequest extends BaseRequest {

    public AliSignRequest() {
        super("http://api.store.example:8088/pay/submit/getalisign");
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
