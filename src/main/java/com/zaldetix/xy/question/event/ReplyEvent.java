/*
 * Wraps one ReplyModel in a public, mutable field.
 */
package com.zaldetix.xy.question.event;

import com.zaldetix.xy.question.model.ReplyModel;

public class ReplyEvent {
    public ReplyModel reply;

    public ReplyEvent(ReplyModel reply) {
        this.reply = reply;
    }
}
