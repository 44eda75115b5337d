/*
 * Holds one QuestionModel that stays null until a caller assigns it.
 */
package com.zaldetix.xy.question.event;

import com.zaldetix.xy.question.model.QuestionModel;

public class QuestionHolder {
    public QuestionModel question;

    public QuestionHolder() {
    }
}
