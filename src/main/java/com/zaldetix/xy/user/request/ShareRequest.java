package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class ShareRequest extends BaseRequest {
    public ShareRequest(){
        super("http://api.example/help/submit/share");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
