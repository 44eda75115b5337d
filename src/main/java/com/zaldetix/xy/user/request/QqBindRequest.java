package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class QqBindRequest extends BaseRequest {
    public QqBindRequest(){
        super("http://api.example/user/sns/qq");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
