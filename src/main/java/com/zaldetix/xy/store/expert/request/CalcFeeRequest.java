package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 按配送方式计算运费，Url 由调用方传入 */
public class CalcFeeRequest extends BaseRequest {

    public CalcFeeRequest(String url) {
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
