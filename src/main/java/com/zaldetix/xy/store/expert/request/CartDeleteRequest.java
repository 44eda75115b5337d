/*
 * Deletes cart items through a fixed submit endpoint set in the constructor, with getMethod and
 * getEncryptType overridden to return 1.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 购物车删除 Url */
public class CartDeleteRequest extends BaseRequest {

    public CartDeleteRequest() {
        super("http://api.store.example:8088/market/cart/submit/delete");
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
