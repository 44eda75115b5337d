/*
 * Wraps a single CommentModel for comment-list updates; its shape matches CommentEvent.
 */
package com.zaldetix.xy.question.event;

import com.zaldetix.xy.question.model.CommentModel;

public class CommentListEvent {
    public CommentModel comment;

    public CommentListEvent(CommentModel comment) {
        this.comment = comment;
    }
}
