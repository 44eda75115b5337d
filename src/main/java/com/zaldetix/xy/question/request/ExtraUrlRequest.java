/*
 * Wraps a caller-supplied URL as-is. getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class ExtraUrlRequest extends BaseRequest {

    public ExtraUrlRequest(String url) {
        super(url);
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
