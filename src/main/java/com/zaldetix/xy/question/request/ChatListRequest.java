/*
 * A chat list request that puts qid, ruid, rn and pn into the query string. getMethod returns 0.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.net.BaseRequest.QueryBuilder;

public class ChatListRequest extends BaseRequest {
    /**
     * The arguments go in as (qid, ruid, rn, pn). Example: (8, 12, 20, 1) adds qid 8, ruid 12, rn
     * 20 and pn 1.
     */
    public ChatListRequest(int questionId, int replierUserId, int pageSize, int pageNum) {
        super("http://api.appserver.example/question/chatn" + new QueryBuilder()
            .add("qid", questionId)
            .add("ruid", replierUserId)
            .add("rn", pageSize)
            .add("pn", pageNum).build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
