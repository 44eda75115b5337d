/*
 * Carries one AddressModel in a public field that callers can read or replace after construction;
 * the constructor stores the reference without checking it.
 */
package com.zaldetix.xy.store.expert.holder;

import com.zaldetix.xy.store.expert.model.AddressModel;

public class AddressModelCarrier {
    public AddressModel address;

    public AddressModelCarrier(AddressModel address) {
        this.address = address;
    }
}
