/*
 * Holds the DeliveryModel reference passed to the constructor in a public field that callers may
 * overwrite at any time.
 */
package com.zaldetix.xy.store.expert.holder;

import com.zaldetix.xy.store.expert.model.DeliveryModel;

public class DeliveryModelHolder {
    public DeliveryModel delivery;

    public DeliveryModelHolder(DeliveryModel delivery) {
        this.delivery = delivery;
    }
}
