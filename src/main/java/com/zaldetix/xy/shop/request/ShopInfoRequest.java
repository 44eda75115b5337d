/*
 * Request for the shop info URL, with no arguments; getMethod returns 1.
 */
package com.zaldetix.xy.shop.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class ShopInfoRequest extends BaseRequest {

    public ShopInfoRequest() {
        super("http://api.example/shop/info");
    }

    @Override
    public int getMethod() {
        return 1;
    }

}
