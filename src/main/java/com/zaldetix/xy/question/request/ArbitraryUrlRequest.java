/*
 * Wraps a caller-supplied URL unchanged. getMethod returns 1 whatever the URL is.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class ArbitraryUrlRequest extends BaseRequest {

    public ArbitraryUrlRequest(String url) {
        super(url);
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
