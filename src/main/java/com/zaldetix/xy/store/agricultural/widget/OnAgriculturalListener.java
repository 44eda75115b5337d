/*
 * A callback through which a chosen ProductModel is handed to a listener.
 */
package com.zaldetix.xy.store.agricultural.widget;

import com.zaldetix.xy.store.expert.model.ProductModel;

public interface OnAgriculturalListener {

    void onProductSelected(ProductModel product);
}
