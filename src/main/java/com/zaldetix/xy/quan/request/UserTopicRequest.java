/*
 * Builds the request for one user's topics, always sending uid and rn, and sending pn as the page
 * in the three-argument form. The two forms add the parameters in different orders, with uid
 * before rn in one and after it in the other. getMethod returns 0.
 */
package com.zaldetix.xy.quan.request;

import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.net.BaseRequest.QueryBuilder;

public class UserTopicRequest extends BaseRequest {

    public UserTopicRequest(int pageSize, int userId) {
        super("http://api.example/quan/usertopic" + new QueryBuilder()
                .add("uid", userId)
                .add("rn", pageSize)
                .build());
    }

    public UserTopicRequest(int pageSize, int page, int userId) {
        super("http://api.example/quan/usertopic" + new QueryBuilder()
                .add("rn", pageSize)
                .add("uid", userId)
                .add("pn", page)
                .build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
