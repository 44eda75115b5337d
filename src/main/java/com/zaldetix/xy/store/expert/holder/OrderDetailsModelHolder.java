/*
 * Holds the OrdelDetailsModel passed to the constructor in the public orderDetails field, which
 * callers may reassign; a null argument is kept as it is.
 */
package com.zaldetix.xy.store.expert.holder;

import com.zaldetix.xy.store.expert.model.OrdelDetailsModel;

public class OrderDetailsModelHolder {
    public OrdelDetailsModel orderDetails;

    public OrderDetailsModelHolder(OrdelDetailsModel orderDetails) {
        this.orderDetails = orderDetails;
    }
}
