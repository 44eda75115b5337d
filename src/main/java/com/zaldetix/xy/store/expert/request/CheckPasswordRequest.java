/*
 * Submits a payment-password check to a fixed endpoint; it overrides only getEncryptType, which
 * returns 1, and inherits getMethod from BaseRequest.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 校验支付密码 URL */
public class CheckPasswordRequest extends BaseRequest {

    public CheckPasswordRequest() {
        super("http://api.store.example:8088/fortune/submit/checkpwd");
    }

    @Override
    public int getEncryptType() {
        return 1;
    }
}
