/*
 * Pairs a text value with a checked flag, both public and mutable.
 */
package com.zaldetix.xy.question.event;

public class StringFlagEvent {
    public String content;
    public boolean checked;

    public StringFlagEvent(String content, boolean checked) {
        this.content = content;
        this.checked = checked;
    }
}
