/*
 * A paged list request whose query carries uid, rn and pn. getMethod returns 0.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.net.BaseRequest.QueryBuilder;

public class ExpertQuestionListRequest extends BaseRequest {
    /**
     * The argument order (pageSize, pageNum, userId) differs from the key order. Example: (20, 2,
     * 9) adds uid 9, rn 20 and pn 2.
     */
    public ExpertQuestionListRequest(int pageSize, long pageNum, int userId) {
        super("http://api.appserver.example/question/expertquestion" + new QueryBuilder()
                .add("uid", userId)
                .add("rn", pageSize)
                .add("pn", pageNum).build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
