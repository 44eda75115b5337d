/*
 * A detail request whose query string carries qid and rn, built in the constructor. getMethod
 * returns 0.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.net.BaseRequest.QueryBuilder;

public class QuestionDetailRequest extends BaseRequest {
    /**
     * Example: (77, 20) adds qid 77 and rn 20. No page number is sent.
     */
    public QuestionDetailRequest(int questionId, int pageSize) {
        super("http://api.appserver.example/question/detail3" + new QueryBuilder()
                .add("qid", questionId)
                .add("rn", pageSize)
                .build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
