package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class BlockUserRequest extends BaseRequest {
    public BlockUserRequest(){
        super("http://api.example/user/admin/block");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
