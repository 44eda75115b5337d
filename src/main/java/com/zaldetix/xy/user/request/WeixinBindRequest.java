package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class WeixinBindRequest extends BaseRequest {
    public WeixinBindRequest(){
        super("http://api.example/user/sns/weixin");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
