/*
 * Carries the ContentModel that a start action applies to.
 */
package com.zaldetix.xy.question.event;

import com.zaldetix.xy.question.model.ContentModel;

public class StartEvent {
    public ContentModel model;

    public StartEvent(ContentModel model) {
        this.model = model;
    }
}
