/*
 * Points a request at the zan submit endpoint, with no query parameters and a method value of 1.
 */
package com.zaldetix.xy.quan.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class ZanSubmitRequest extends BaseRequest {

    public ZanSubmitRequest() {
        super("http://api.example/quan/submit/zan");
    }


    @Override
    public int getMethod() {
        return 1;
    }
}
