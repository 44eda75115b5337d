/*
 * Carries the QuestionRequest that a collect action applies to, in one public field.
 */
package com.zaldetix.xy.question.event;

import com.zaldetix.xy.question.model.QuestionRequest;

public class CollectEvent {
    public QuestionRequest questionItem;

    public CollectEvent(QuestionRequest questionItem) {
        this.questionItem = questionItem;
    }
}
