/*
 * Wraps whatever URL the caller passes, with no changes. getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class CustomUrlRequest extends BaseRequest {

    public CustomUrlRequest(String url) {
        super(url);
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
