/*
 * A paged list request whose query holds pn and rn. getMethod returns 0.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.net.BaseRequest.QueryBuilder;

public class FollowReplyListRequest extends BaseRequest {
    /**
     * Example: (2, 10) adds pn 2 and rn 10. No user id is sent.
     */
    public FollowReplyListRequest(int pageNum, int pageSize) {
        super("http://api.appserver.example/question/followreply" + new QueryBuilder()
                .add("pn", pageNum)
                .add("rn", pageSize).build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
