/*
 * Request for the shop submit addgoods URL; the constructor takes nothing and getMethod always
 * returns 1.
 */
package com.zaldetix.xy.shop.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class AddGoodsRequest extends BaseRequest{

    public AddGoodsRequest() {
        super("http://api.example/shop/submit/addgoods");
    }

    @Override
    public int getMethod() {
        return 1;
    }

}
