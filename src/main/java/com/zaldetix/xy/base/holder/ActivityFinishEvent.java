package com.zaldetix.xy.base.holder;

public class ActivityFinishEvent {
    public String value;

    public ActivityFinishEvent(String value) {
        this.value = value;
    }

    /**
     * Equal to whatever the stored string equals, so value must never be null.
     */
    @Override
    public boolean equals(Object o) {
        return value.equals(o);
    }
}
