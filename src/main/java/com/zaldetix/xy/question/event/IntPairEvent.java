/*
 * Pairs a page index with a page size as two public integers.
 */
package com.zaldetix.xy.question.event;

public class IntPairEvent {
    public int pageIndex;
    public int pageSize;

    public IntPairEvent(int pageIndex, int pageSize) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }
}
