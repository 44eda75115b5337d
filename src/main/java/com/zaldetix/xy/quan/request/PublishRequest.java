/*
 * Points a request at the publish endpoint, with no query parameters and a method value of 1.
 */
package com.zaldetix.xy.quan.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class PublishRequest extends BaseRequest {

    public PublishRequest() {
        super("http://api.example/quan/submit/publish");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
