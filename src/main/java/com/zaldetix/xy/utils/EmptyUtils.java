/*
 * Holds a single static method whose body is empty, so calling it has no effect.
 */
package com.zaldetix.xy.utils;

public class EmptyUtils {

    public static void doNothing() {

    }
}
