/*
 * Request to a fixed goods edit submission endpoint. Callers add parameters through the base
 * class, and method and encryption type are both 1.
 */
package com.zaldetix.xy.store.agricultural.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class GoodsSubmitEditRequest extends BaseRequest {

    public GoodsSubmitEditRequest() {
        super("http://shop.example:8088/shop/goods/submit/edit2");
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
