/*
 * Builds the request for the latest posts. The one-argument form sends only rn, and the
 * two-argument form also sends the given time as precreatetime. getMethod returns 0, while the
 * submit requests return 1.
 */
package com.zaldetix.xy.quan.request;

import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.net.BaseRequest.QueryBuilder;

public class LatestRequest extends BaseRequest {

    public LatestRequest(int pageSize) {
        super("http://api.example/quan/latest" + new QueryBuilder()
                .add("rn", pageSize)
                .build());
    }

    public LatestRequest(int pageSize, long pretime) {
        super("http://api.example/quan/latest" + new QueryBuilder()
                .add("rn", pageSize)
                .add("precreatetime", pretime)
                .build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
