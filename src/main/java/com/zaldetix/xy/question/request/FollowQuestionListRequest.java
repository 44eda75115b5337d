/*
 * A paged list request with only rn and pn in its query string. getMethod returns 0.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.net.BaseRequest.QueryBuilder;

public class FollowQuestionListRequest extends BaseRequest {
    /**
     * pageSize comes first and maps to rn. pageNum is a long and maps to pn. Example: (20, 3) adds
     * rn 20 and pn 3.
     */
    public FollowQuestionListRequest(int pageSize, long pageNum) {
        super("http://api.appserver.example/question/followquestion" + new QueryBuilder()
                .add("rn", pageSize)
                .add("pn", pageNum).build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
