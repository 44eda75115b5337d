/*
 * A request to a fixed pay-question submit endpoint with no URL parameters. getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class PayQuestionCreateRequest extends BaseRequest {
    public PayQuestionCreateRequest() {
        super("http://api.appserver.example/payquestion/submit/create");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
