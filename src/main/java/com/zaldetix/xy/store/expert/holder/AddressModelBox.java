/*
 * Holds one AddressModel reference, given to the constructor, in a public field that callers may
 * reassign; a null argument is stored as it is.
 */
package com.zaldetix.xy.store.expert.holder;

import com.zaldetix.xy.store.expert.model.AddressModel;

public class AddressModelBox {
    public AddressModel address;

    public AddressModelBox(AddressModel address) {
        this.address = address;
    }
}
