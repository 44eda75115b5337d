/*
 * Request bound to the feedback endpoint. Its getMethod returns 1, the value Volley's
 * Request.Method uses for POST.
 */
package com.zaldetix.xy.feedback.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class FeedbackRequest extends BaseRequest {

    public FeedbackRequest() {
        super("http://app.example/user/feedback");
    }

    @Override
    public int getMethod() {
        return 1;
    }

}
