/*
 * Wraps a single int index as its own, publicly mutable type.
 */
package com.zaldetix.xy.eshop.holder;

public class IndexHolder {
    public int index;
    public IndexHolder(int index) {
        this.index = index;
    }
}
