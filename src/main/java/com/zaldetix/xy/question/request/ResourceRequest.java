/*
 * A request to a fixed endpoint with no query string. getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class ResourceRequest extends BaseRequest {
    public ResourceRequest() {
        super("http://api.appserver.example/res");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
