/*
 * A paged list request with pn, uid and rn in its query string. getMethod returns 0.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.net.BaseRequest.QueryBuilder;

public class ExpertReplyListRequest extends BaseRequest {
    /**
     * Keys are added as pn, uid, rn, although the arguments come as (pageNum, pageSize, userId).
     * Example: (1, 15, 4) gives pn 1, uid 4 and rn 15.
     */
    public ExpertReplyListRequest(int pageNum, int pageSize, int userId) {
        super("http://api.appserver.example/question/expertreply" + new QueryBuilder()
                .add("pn", pageNum)
                .add("uid", userId)
                .add("rn", pageSize).build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
