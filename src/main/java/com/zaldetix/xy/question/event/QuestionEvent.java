/*
 * Wraps one QuestionModel in a public field for delivery.
 */
package com.zaldetix.xy.question.event;

import com.zaldetix.xy.question.model.QuestionModel;

public class QuestionEvent {
    public QuestionModel question;

    public QuestionEvent(QuestionModel question) {
        this.question = question;
    }
}
