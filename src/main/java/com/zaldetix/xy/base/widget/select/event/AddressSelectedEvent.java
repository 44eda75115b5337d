/*
 * Payload that SelectDistrictCardView posts on the default EventBus, carrying the tapped district.
 */
package com.zaldetix.xy.base.widget.select.event;

import com.zaldetix.xy.base.widget.select.model.District;

public class AddressSelectedEvent {
    public District district;

    public AddressSelectedEvent(District district) {
        this.district = district;
    }
}
