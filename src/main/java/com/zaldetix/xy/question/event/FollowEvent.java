/*
 * Carries the QuestionRequest that a follow action applies to, in one public field.
 */
package com.zaldetix.xy.question.event;

import com.zaldetix.xy.question.model.QuestionRequest;

public class FollowEvent {
    public QuestionRequest questionItem;

    public FollowEvent(QuestionRequest questionItem) {
        this.questionItem = questionItem;
    }
}
