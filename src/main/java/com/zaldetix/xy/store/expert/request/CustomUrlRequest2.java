package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 我的订单列表，Url 由调用方传入 */
public class CustomUrlRequest2 extends BaseRequest {

    public CustomUrlRequest2(String url) {
        super(url);
    }

    @Override
    public int getMethod() {
        return 1;
    }

    @Override
    public int getEncryptType() {
        return 1;
    }
}
