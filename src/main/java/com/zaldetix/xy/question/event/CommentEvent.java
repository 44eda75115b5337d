/*
 * Wraps a single CommentModel in a public, mutable field for delivery to listeners.
 */
package com.zaldetix.xy.question.event;

import com.zaldetix.xy.question.model.CommentModel;

public class CommentEvent {
    public CommentModel comment;

    public CommentEvent(CommentModel comment) {
        this.comment = comment;
    }
}
