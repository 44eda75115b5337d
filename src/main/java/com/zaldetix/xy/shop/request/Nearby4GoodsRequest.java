/*
 * Request for the shop nearby4goods URL; the constructor takes nothing and getMethod returns 1.
 */
package com.zaldetix.xy.shop.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class Nearby4GoodsRequest extends BaseRequest {

    public Nearby4GoodsRequest() {
        super("http://api.example/shop/nearby4goods");
    }

    @Override
    public int getMethod() {
        return 1;
    }

}
