package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 提交退货申请或退货答复，Url 由调用方传入 */
public class ReturnApplyRequest extends BaseRequest {

    public ReturnApplyRequest(String url) {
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
