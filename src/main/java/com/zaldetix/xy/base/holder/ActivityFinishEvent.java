package com.zaldetix.xy.base.holder;

public class ActivityFinishEvent {
    public String value;

    public ActivityFinishEvent(String value) {
        this.value = value;
    }

    /**
     * Equal to another event holding an equal string, or to whatever the stored
     * string equals, so value must never be null.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ActivityFinishEvent) {
            return value.equals(((ActivityFinishEvent) o).value);
        }
        return value.equals(o);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
