/*
 * Loads the store's "more" listing from a fixed endpoint given to BaseRequest; getMethod and
 * getEncryptType each return 1.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 商城更多 url */
public class MarketMoreRequest extends BaseRequest {

    public MarketMoreRequest() {
        super("http://api.store.example:8088/market/more");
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
