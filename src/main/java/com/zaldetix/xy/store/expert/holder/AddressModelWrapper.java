/*
 * Keeps the AddressModel reference passed to the constructor in a public field that callers can
 * read and replace later.
 */
package com.zaldetix.xy.store.expert.holder;

import com.zaldetix.xy.store.expert.model.AddressModel;

public class AddressModelWrapper {
    public AddressModel address;

    public AddressModelWrapper(AddressModel address) {
        this.address = address;
    }
}
