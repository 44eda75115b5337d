/*
 * Wraps a single AddressModel, passed to the constructor, in a public field that can be
 * reassigned; the constructor stores the reference without copying the object.
 */
package com.zaldetix.xy.store.expert.holder;

import com.zaldetix.xy.store.expert.model.AddressModel;

public class AddressModelContainer {
    public AddressModel address;

    public AddressModelContainer(AddressModel address) {
        this.address = address;
    }
}
