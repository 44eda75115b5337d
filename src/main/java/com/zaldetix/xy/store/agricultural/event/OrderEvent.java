/*
 * Wraps one order model so it can be passed as an event object.
 */
package com.zaldetix.xy.store.agricultural.event;

import com.zaldetix.xy.store.expert.model.OrdersModel;

public class OrderEvent {
    public OrdersModel order;

    public OrderEvent(OrdersModel order) {
        this.order = order;
    }
}
