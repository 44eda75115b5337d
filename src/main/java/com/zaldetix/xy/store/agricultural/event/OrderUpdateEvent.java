/*
 * Wraps an updated order. The order detail screen posts it on EventBus after a ship or cancel
 * succeeds.
 */
package com.zaldetix.xy.store.agricultural.event;

import com.zaldetix.xy.store.expert.model.OrdersModel;

public class OrderUpdateEvent {
    public OrdersModel order;

    public OrderUpdateEvent(OrdersModel order) {
        this.order = order;
    }

}
