/*
 * Holds nothing; an instance is told apart only by its class.
 */
package com.zaldetix.xy.eshop.holder;

public class PlaceholderHolder {
    public PlaceholderHolder() {
    }
}
