package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class BindPhoneRequest extends BaseRequest {
    public BindPhoneRequest(){
        super("http://api.example/user/sns/bindphone");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
