/*
 * A request to a fixed question submit endpoint with no URL parameters. getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class ResolveQuestionRequest extends BaseRequest {

    public ResolveQuestionRequest() {
        super("http://api.appserver.example/question/submit/resolve");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
