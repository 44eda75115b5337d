/*
 * A paged list request with only pn and rn in its query. getMethod returns 0.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.net.BaseRequest.QueryBuilder;

public class UserReplyListRequest extends BaseRequest {
    /**
     * Example: (1, 20) adds pn 1 and rn 20. No user id is sent.
     */
    public UserReplyListRequest(int pageNum, int pageSize) {
        super("http://api.appserver.example/question/userreply" + new QueryBuilder()
                .add("pn", pageNum)
                .add("rn", pageSize).build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
