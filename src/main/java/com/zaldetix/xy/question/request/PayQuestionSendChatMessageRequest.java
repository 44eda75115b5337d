/*
 * A request to a fixed pay-question chat submit endpoint with no URL parameters. getMethod returns
 * 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class PayQuestionSendChatMessageRequest extends BaseRequest {
    public PayQuestionSendChatMessageRequest() {
        super("http://api.appserver.example/payquestion/submit/sendchatmsg");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
