/*
 * Sends only the page size as rn, with no page or time parameter, so instances with the same size
 * build the same address; getMethod returns 1.
 */
package com.zaldetix.xy.quan.request;

import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.net.BaseRequest.QueryBuilder;

/**
 * 圈子列表获取
 */
public class TopicRequest extends BaseRequest {

    public TopicRequest(int pageSize) {
        super("http://api.example/quan/topic" + new QueryBuilder()
                .add("rn", pageSize)
                .build());
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
