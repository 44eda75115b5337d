/*
 * Request to a fixed goods-by-category list endpoint. Callers add parameters through the base
 * class before sending, and method and encryption type are both 1.
 */
package com.zaldetix.xy.store.agricultural.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class GoodsListByCatRequest extends BaseRequest {
    public GoodsListByCatRequest() {
        super("http://shop.example:8088/shop/goods/listbycat");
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
