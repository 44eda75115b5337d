package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class UpdateLocationRequest extends BaseRequest {
    public UpdateLocationRequest(){
        super("http://api.example/user/location/update");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
