/*
 * Loads the store home page data from a fixed endpoint passed to BaseRequest; getMethod and
 * getEncryptType both return 1.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 商城首页 url */
public class MainMarketRequest extends BaseRequest {

    public MainMarketRequest() {
        super("http://api.store.example:8088/market/main2");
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
