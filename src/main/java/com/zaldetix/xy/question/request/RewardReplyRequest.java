/*
 * A request to a fixed reply submit endpoint that takes no URL parameters. getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class RewardReplyRequest extends BaseRequest {
    public RewardReplyRequest() {
        super("http://api.appserver.example/question/submit/rewardreply");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
