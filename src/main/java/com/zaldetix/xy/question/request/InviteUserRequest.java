/*
 * A paged request that puts pn and rn in its query string, yet getMethod returns 1, unlike most
 * list requests here.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.net.BaseRequest.QueryBuilder;

public class InviteUserRequest extends BaseRequest {

    /**
     * Example: (1, 20) adds pn 1 and rn 20.
     */
    public InviteUserRequest(int pageNum, int pageSize) {
        super("http://api.appserver.example/question/inviteuser" + new QueryBuilder()
                .add("pn", pageNum)
                .add("rn", pageSize).build());
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
