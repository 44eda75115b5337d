/*
 * Wraps a caller-supplied URL unchanged. getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class PlainUrlRequest extends BaseRequest {
    public PlainUrlRequest(String url) {
        super(url);
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
