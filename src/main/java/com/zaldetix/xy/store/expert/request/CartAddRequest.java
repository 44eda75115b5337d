/*
 * Adds an item to the cart through a fixed submit endpoint given to BaseRequest; getMethod and
 * getEncryptType both return 1.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 购物车新增 Url */
public class CartAddRequest extends BaseRequest {

    public CartAddRequest() {
        super("http://api.store.example:8088/market/cart/submit/add");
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
