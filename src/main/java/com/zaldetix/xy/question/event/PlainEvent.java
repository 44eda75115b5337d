/*
 * Carries no data, so only the event's type conveys the signal.
 */
package com.zaldetix.xy.question.event;

public class PlainEvent {
    public PlainEvent() {
    }
}
