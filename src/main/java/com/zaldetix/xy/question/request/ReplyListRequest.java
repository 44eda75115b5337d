/*
 * A reply list request whose query carries qid, rn, prereplytime and pn. getMethod returns 0.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.net.BaseRequest.QueryBuilder;

public class ReplyListRequest extends BaseRequest {
    /**
     * prereplytime is a long passed straight through. Example: (5, 20, 0, 1) adds qid 5, rn 20,
     * prereplytime 0 and pn 1.
     */
    public ReplyListRequest(int questionId, int pageSize, long prereplytime, int pageNum) {
        super("http://api.appserver.example/question/replies" + new QueryBuilder()
                .add("qid", questionId)
                .add("rn", pageSize)
                .add("prereplytime", prereplytime)
                .add("pn", pageNum).build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
