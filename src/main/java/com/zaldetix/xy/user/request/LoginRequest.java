package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class LoginRequest extends BaseRequest {
    public LoginRequest() {
        super("http://api.example/user/submit/login");
    }
}
