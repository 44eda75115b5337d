/*
 * Callback that receives a chosen ProductModel.
 */
package com.zaldetix.xy.store.expert.widget;

import com.zaldetix.xy.store.expert.model.ProductModel;

public interface ProductSelectListener {

    public void onProductSelected(ProductModel productModel);

}
