/*
 * Request to a fixed order list endpoint. Callers add parameters through the base class, and
 * method and encryption type are both 1.
 */
package com.zaldetix.xy.store.agricultural.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class OrderListRequest extends BaseRequest {


    public OrderListRequest() {
        super("http://shop.example:8088/shop/order/list");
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
