/*
 * Wraps the URL given by the caller without change. getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class OtherUrlRequest extends BaseRequest {
    public OtherUrlRequest(String url) {
        super(url);
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
