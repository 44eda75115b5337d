/*
 * Loads goods details from a fixed endpoint handed to BaseRequest; getMethod and getEncryptType
 * are both overridden to return 1.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 商品详情 url  */
public class GoodsInfoRequest extends BaseRequest {

    public GoodsInfoRequest() {
        super("http://api.store.example:8088/market/goods/info");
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
