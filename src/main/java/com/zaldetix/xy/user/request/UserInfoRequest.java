package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class UserInfoRequest extends BaseRequest {
    public UserInfoRequest() {
        super("http://api.example/user/info");
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
