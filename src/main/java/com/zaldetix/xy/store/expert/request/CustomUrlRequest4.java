package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 优惠券列表（全部或可用），Url 由调用方传入 */
public class CustomUrlRequest4 extends BaseRequest {

    public CustomUrlRequest4(String url) {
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
