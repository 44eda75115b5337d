package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class LogoutRequest extends BaseRequest {
    public LogoutRequest() {
        super("http://api.example/user/submit/logout");
    }
}
