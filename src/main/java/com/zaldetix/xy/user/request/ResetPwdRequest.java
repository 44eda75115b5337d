package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class ResetPwdRequest extends BaseRequest {
    public ResetPwdRequest(){
        super("http://api.example/user/submit/resetpwd");
    }
}
