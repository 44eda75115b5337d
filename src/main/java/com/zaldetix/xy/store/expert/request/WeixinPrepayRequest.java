/*
 * Obtains a WeChat Pay prepay number from a fixed endpoint given to BaseRequest; getMethod and
 * getEncryptType both return 1.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 获取微信支付单号 Url */
public class WeixinPrepayRequest extends BaseRequest {

    public WeixinPrepayRequest() {
        super("http://api.store.example:8088/pay/submit/getweixinprepay");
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
