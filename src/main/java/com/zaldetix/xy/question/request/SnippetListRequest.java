/*
 * A paged snippet list request with rn and pn in its query string. getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.net.BaseRequest.QueryBuilder;

public class SnippetListRequest extends BaseRequest {
    /**
     * The arguments are (pageSize, pageNum). Example: (20, 1) adds rn 20 and pn 1.
     */
    public SnippetListRequest(int pageSize, int pageNum) {
        super("http://api.appserver.example/snippet/list" + new QueryBuilder()
                .add("rn", pageSize)
                .add("pn", pageNum)
                .build());
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
