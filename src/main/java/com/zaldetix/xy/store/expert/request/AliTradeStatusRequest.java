/*
 * Queries Alipay trade status through a fixed endpoint handed to BaseRequest, and overrides
 * getMethod and getEncryptType so both return 1.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 获取支付宝订单状态查询 Url */
public class AliTradeStatusRequest extends BaseRequest {

    public AliTradeStatusRequest() {
        super("http://api.store.example:8088/pay/getalitradestatus");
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
