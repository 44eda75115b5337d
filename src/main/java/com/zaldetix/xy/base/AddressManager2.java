/*
 * Keeps one address in memory for the process. It is read from the KEY_STORE_ADDR config file when
 * the singleton is first built. Every change is mirrored to that file in the background through
 * ConfigStore.put.
 */
package com.zaldetix.xy.base;

import com.zaldetix.xy.store.expert.model.AddressModel;

public class AddressManager2 {
    private static AddressManager2 instance;
    private AddressModel address;

    private AddressManager2() {
        // Blocking read on the calling thread; because the default is null, a missing file leaves
        // the address null.
        address = ConfigStore.load("KEY_STORE_ADDR", null);
    }

    public synchronized static AddressManager2 getInstance() {
        if (instance == null) {
            instance = new AddressManager2();
        }
        return instance;
    }

    public void setAddress(AddressModel address) {
        this.address = address;
        ConfigStore.put("KEY_STORE_ADDR", address);
    }

    public AddressModel getAddress() {
        return address;
    }

    public void updateAddress(AddressModel address) {
        if (this.address != null && this.address.equals(address)) {
            this.address = address;
            ConfigStore.put("KEY_STORE_ADDR", address);
        }
    }

    public void clearAddress() {
        // Memory is cleared at once, and the file is deleted synchronously on this thread.
        this.address = null;
        ConfigStore.remove("KEY_STORE_ADDR");
    }
}
