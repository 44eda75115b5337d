/*
 * Fetches the goods list from a fixed endpoint set at construction; getMethod and getEncryptType
 * each return 1.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 商品列表 url */
public class GoodsListRequest extends BaseRequest {

    public GoodsListRequest() {
        super("http://api.store.example:8088/market/goods/list");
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
