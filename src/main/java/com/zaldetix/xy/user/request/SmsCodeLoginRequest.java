package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class SmsCodeLoginRequest extends BaseRequest {
    public SmsCodeLoginRequest() {
        super("http://api.example/user/submit/smscodelogin");
    }
}
