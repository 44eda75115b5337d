/*
 * Carries the QuestionModel of a question that has been deleted.
 */
package com.zaldetix.xy.question.event;

import com.zaldetix.xy.question.model.QuestionModel;

public class QuestionDeleteEvent {
    public QuestionModel question;

    public QuestionDeleteEvent(QuestionModel question) {
        this.question = question;
    }
}
