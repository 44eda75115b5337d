/*
 * Wraps a single int amount as its own, publicly mutable type.
 */
package com.zaldetix.xy.eshop.holder;

public class AmountHolder {
    public int amount;
    public AmountHolder(int amount) {
        this.amount = amount;
    }
}
