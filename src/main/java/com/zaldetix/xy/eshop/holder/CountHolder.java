/*
 * Wraps a single int count as its own, publicly mutable type.
 */
package com.zaldetix.xy.eshop.holder;

public class CountHolder {
    public int count;
    public CountHolder(int count) {
        this.count = count;
    }
}
