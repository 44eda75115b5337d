/*
 * Fetches the cart list from a fixed endpoint passed to BaseRequest; getMethod and getEncryptType
 * both return 1.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 购物车列表 url */
public class CartListRequest extends BaseRequest {

    public CartListRequest() {
        super("http://api.store.example:8088/market/cart/list");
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
