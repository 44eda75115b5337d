package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class DelQRequest extends BaseRequest {
    public DelQRequest(){
        super("http://api.example/user/admin/delq");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
