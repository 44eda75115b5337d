/*
 * Callback that receives an updated int count.
 */
package com.zaldetix.xy.store.expert.widget;

public interface CountListener {
    public void onCountChanged(int count);
}
