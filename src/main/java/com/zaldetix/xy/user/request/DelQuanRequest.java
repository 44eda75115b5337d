package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class DelQuanRequest extends BaseRequest {
    public DelQuanRequest(){
        super("http://api.example/user/admin/delquan");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
