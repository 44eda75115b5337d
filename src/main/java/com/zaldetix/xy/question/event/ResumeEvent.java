/*
 * Carries the ContentModel that a resume action applies to.
 */
package com.zaldetix.xy.question.event;

import com.zaldetix.xy.question.model.ContentModel;

public class ResumeEvent {
    public ContentModel model;

    public ResumeEvent(ContentModel model) {
        this.model = model;
    }
}
