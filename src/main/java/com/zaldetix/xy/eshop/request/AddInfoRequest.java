/*
 * Points BaseRequest at a fixed endpoint address and returns the code 1 for both getMethod and
 * getEncryptType.
 */
package com.zaldetix.xy.eshop.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class AddInfoRequest extends BaseRequest {
    public AddInfoRequest() {
        super("http://api.mall.example:8088/shopmall/submit/addinfo");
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
