/*
 * Groups five public integer counters about one item for passing around together.
 */
package com.zaldetix.xy.question.event;

public class CountHolder {
    public int totalCount;
    public int replyCount;
    public int likeCount;
    public int viewCount;
    public int followCount;

    /**
     * The argument order differs from the field order, with followCount third, so callers must
     * pass followCount third: (10, 4, 2, 3, 1) sets followCount to 2 and likeCount to 3.
     */
    public CountHolder(int totalCount, int replyCount, int followCount, int likeCount, int viewCount) {
        this.totalCount = totalCount;
        this.replyCount = replyCount;
        this.likeCount = likeCount;
        this.viewCount = viewCount;
        this.followCount = followCount;
    }
}
