package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class DelRRequest extends BaseRequest {
    public DelRRequest(){
        super("http://api.example/user/admin/delr");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
