package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class DelQuancRequest extends BaseRequest {
    public DelQuancRequest(){
        super("http://api.example/user/admin/delquanc");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
