/*
 * Builds the message list request with rn and, optionally, a time. Unlike LatestRequest, the time
 * is sent under the key pretime rather than precreatetime. getMethod returns 0.
 */
package com.zaldetix.xy.quan.request;

import com.zaldetix.xy.base.net.BaseRequest.QueryBuilder;

public class MsgListRequest extends com.zaldetix.xy.base.net.BaseRequest {

    public MsgListRequest(int rn) {
        super("http://api.example/quan/msg/list" + new QueryBuilder()
                .add("rn", rn)
                .build());
    }

    public MsgListRequest(int rn, long pretime) {
        super("http://api.example/quan/msg/list" + new QueryBuilder()
                .add("rn", rn)
                .add("pretime", pretime)
                .build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
