/*
 * A request to a fixed pay-question endpoint with no URL parameters. getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class CurrentPayQuestionRequest extends BaseRequest {
    public CurrentPayQuestionRequest() {
        super("http://api.appserver.example/payquestion/curquestion");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
