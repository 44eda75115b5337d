/*
 * Wraps a single boolean value so it can be passed as an event object.
 */
package com.zaldetix.xy.store.agricultural.event;

public class FlagEvent {
    public boolean flag = false;

    public FlagEvent(boolean flag) {
        this.flag = flag;
    }
}
