/*
 * A request to a fixed pay-question endpoint. Its URL has no parameters, and getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class PayQuestionEventStateRequest extends BaseRequest {
    public PayQuestionEventStateRequest() {
        super("http://api.appserver.example/payquestion/eventstate");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
