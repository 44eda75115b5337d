/*
 * Wraps one return-detail model so it can be passed as an event object.
 */
package com.zaldetix.xy.store.agricultural.event;

import com.zaldetix.xy.store.expert.model.ReturnDetailModel;

public class ReturnDetailEvent {
    public ReturnDetailModel detail;

    public ReturnDetailEvent(ReturnDetailModel detail) {
        this.detail = detail;
    }
}
