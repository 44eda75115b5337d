/*
 * Carries one AddressModel under its own type; the field stays publicly writable.
 */
package com.zaldetix.xy.eshop.holder;

import com.zaldetix.xy.store.expert.model.AddressModel;

public class AddressHolder {
    public AddressModel address;

    public AddressHolder(AddressModel address) {
        this.address = address;
    }
}
