/*
 * Pairs two public, mutable strings, key and value, and stores each exactly as given, including
 * null.
 */
package com.zaldetix.xy.store.expert.holder;

public class StringPair {
    public String key;
    public String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
