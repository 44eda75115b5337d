/*
 * Carries the QuestionModel of a question whose data has changed.
 */
package com.zaldetix.xy.question.event;

import com.zaldetix.xy.question.model.QuestionModel;

public class QuestionUpdateEvent {
    public QuestionModel question;

    public QuestionUpdateEvent(QuestionModel question) {
        this.question = question;
    }
}
