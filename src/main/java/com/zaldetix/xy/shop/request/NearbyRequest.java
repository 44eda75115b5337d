/*
 * Request for the shop nearby URL, with no arguments; getMethod returns 1.
 */
package com.zaldetix.xy.shop.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class NearbyRequest extends BaseRequest{

    public NearbyRequest() {
        super("http://api.example/shop/nearby");
    }

    @Override
    public int getMethod() {
        return 1;
    }

}
