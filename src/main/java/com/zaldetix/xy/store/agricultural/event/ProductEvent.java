/*
 * Wraps one product model so it can be passed as an event object.
 */
package com.zaldetix.xy.store.agricultural.event;

import com.zaldetix.xy.store.expert.model.ProductModel;

public class ProductEvent {
    public ProductModel product;

    public ProductEvent(ProductModel product) {
        this.product = product;
    }
}
