/*
 * Declares a public interface with no methods or constants.
 */
package com.zaldetix.xy.shop.ui;

public interface ShopCallback {
}
