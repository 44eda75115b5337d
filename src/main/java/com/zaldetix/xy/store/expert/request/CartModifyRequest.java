/*
 * Modifies the cart's contents through a fixed submit endpoint given at construction; getMethod
 * and getEncryptType are overridden to return 1.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 购物车修改 Url */
public class CartModifyRequest extends BaseRequest {

    public CartModifyRequest() {
        super("http://api.store.example:8088/market/cart/submit/modify");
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
