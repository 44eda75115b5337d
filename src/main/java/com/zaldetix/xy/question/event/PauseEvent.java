/*
 * Carries the ContentModel that a pause action applies to.
 */
package com.zaldetix.xy.question.event;

import com.zaldetix.xy.question.model.ContentModel;

public class PauseEvent {
    public ContentModel model;

    public PauseEvent(ContentModel model) {
        this.model = model;
    }
}
