package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 收货地址列表与设置默认地址，Url 由调用方传入 */
public class AddressRequest extends BaseRequest {

    public AddressRequest(String url) {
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
