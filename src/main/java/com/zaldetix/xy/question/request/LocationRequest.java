/*
 * A request to a fixed endpoint that takes no URL parameters. getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class LocationRequest extends BaseRequest {

    public LocationRequest() {
        super("http://api.appserver.example/question/loc");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
