/*
 * Submits a withdrawal to a fixed endpoint; it overrides only getEncryptType, which returns 1, and
 * inherits getMethod from BaseRequest.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 提交提现请求 URL */
public class WithdrawRequest extends BaseRequest {

    public WithdrawRequest() {
        super("http://api.store.example:8088/fortune/submit/withdraw2");
    }

    @Override
    public int getEncryptType() {
        return 1;
    }
}
