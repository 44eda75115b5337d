/*
 * A paged list request with the same pn, rn and uid query layout as the adopt-reply request, but
 * for a different endpoint. getMethod returns 0.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.net.BaseRequest.QueryBuilder;

public class AdoptedReplyListRequest extends BaseRequest {
    /**
     * Example: (1, 10, 5) gives pn 1, rn 10 and uid 5. A new object is built for each page.
     */
    public AdoptedReplyListRequest(long pageNum, int pageSize, int userId) {
        super("http://api.appserver.example/question/adoptedreply" + new QueryBuilder()
                .add("pn", pageNum)
                .add("rn", pageSize)
                .add("uid", userId).build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
