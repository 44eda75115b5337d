/*
 * Carries a ReplyModel whose data has changed; its shape matches ReplyEvent.
 */
package com.zaldetix.xy.question.event;

import com.zaldetix.xy.question.model.ReplyModel;

public class ReplyUpdateEvent {
    public ReplyModel reply;

    public ReplyUpdateEvent(ReplyModel reply) {
        this.reply = reply;
    }
}
