/*
 * Fetches funds data from a fixed endpoint handed to BaseRequest; getMethod and getEncryptType are
 * both overridden to return 1.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 资金数据 URL */
public class MoneyRequest extends BaseRequest {

    public MoneyRequest() {
        super("http://api.store.example:8088/fortune/money");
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
