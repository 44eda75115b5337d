/*
 * A request to a fixed reply submit endpoint. Its URL has no parameters, and getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class ReplyLikeRequest extends BaseRequest {

    public ReplyLikeRequest() {
        super("http://api.appserver.example/question/submit/zan");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
