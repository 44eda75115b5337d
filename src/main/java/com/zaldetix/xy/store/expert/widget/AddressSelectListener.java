/*
 * Callback that receives a chosen AddressModel.
 */
package com.zaldetix.xy.store.expert.widget;

import com.zaldetix.xy.store.expert.model.AddressModel;

public interface AddressSelectListener {
    public void onAddressSelected(AddressModel addressModel);
}
