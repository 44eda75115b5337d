/*
 * A single-method listener that receives the new int each time a value changes.
 */
package com.zaldetix.xy.question.callback;

public interface ValueCallback {

    void onValueChanged(int value);
}
