/*
 * A request to a fixed endpoint with no URL parameters. getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class AndroidRecommendRequest extends BaseRequest {

    /**
     * The URL is constant, so every instance targets the same endpoint.
     */
    public AndroidRecommendRequest() {
        super("http://api.appserver.example/question/androidrecmd");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
