package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class UrlRequest extends BaseRequest{
    public UrlRequest(String url){
        super(url);
    }
    @Override
    public int getMethod() {
        return 1;
    }
}
