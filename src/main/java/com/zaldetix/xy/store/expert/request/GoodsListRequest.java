package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 商品列表 url */
public class GoodsListRequest extends BaseRequest {

    public GoodsListRequest() {
        super("http://api.store.example:8088/market/goods/list");
    }

    @Override
    public int getEnvironment() {
        return 1;
    }

    @Override
    public int getServerType() {
        return 1;
    }
}
