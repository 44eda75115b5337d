/*
 * Request for the shop submit deletegoods URL; no constructor arguments, and getMethod returns 1.
 */
package com.zaldetix.xy.shop.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class DeleteGoodsRequest extends BaseRequest {

    public DeleteGoodsRequest() {
        super("http://api.example/shop/submit/deletegoods");
    }

    @Override
    public int getMethod() {
        return 1;
    }

}
