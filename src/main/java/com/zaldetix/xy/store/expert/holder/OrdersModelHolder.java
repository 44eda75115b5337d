/*
 * Holds one OrdersModel in a public field; the no-argument constructor leaves that field null
 * until a caller assigns it.
 */
package com.zaldetix.xy.store.expert.holder;

import com.zaldetix.xy.store.expert.model.OrdersModel;

public class OrdersModelHolder {
    public OrdersModel orders;

    public OrdersModelHolder() {
    }

    public OrdersModelHolder(OrdersModel orders) {
        this.orders = orders;
    }
}
