/*
 * Wraps a list of products as one event. The constructor stores the caller's list reference
 * itself.
 */
package com.zaldetix.xy.store.agricultural.event;

import com.zaldetix.xy.store.expert.model.ProductModel;

import java.util.ArrayList;

public class ProductListEvent {
    public ArrayList<ProductModel> products;

    public ProductListEvent(ArrayList<ProductModel> products) {
        this.products = products;
    }
}
