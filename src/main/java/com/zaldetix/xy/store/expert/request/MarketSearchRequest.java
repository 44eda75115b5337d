/*
 * Searches goods through a fixed search endpoint passed to BaseRequest at construction, and
 * overrides getMethod and getEncryptType to return 1.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 搜索商品 url */
public class MarketSearchRequest extends BaseRequest {

    public MarketSearchRequest() {
        super("http://api.store.example:8088/market/search");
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
