/*
 * A request to a fixed question chat submit endpoint with no URL parameters. getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class SendChatMessageRequest extends BaseRequest {
    public SendChatMessageRequest() {
        super("http://api.appserver.example/question/submit/sendchatmsg");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
