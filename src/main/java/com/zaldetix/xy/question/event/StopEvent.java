/*
 * Carries the ContentModel that a stop action applies to.
 */
package com.zaldetix.xy.question.event;

import com.zaldetix.xy.question.model.ContentModel;

public class StopEvent {
    public ContentModel model;

    public StopEvent(ContentModel model) {
        this.model = model;
    }
}
