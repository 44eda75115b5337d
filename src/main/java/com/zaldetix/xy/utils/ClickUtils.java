/*
 * Throttles repeated UI actions with two independent mechanisms. The first is a single global 150
 * ms gate shared by every caller. The second is a per-key table of timestamps that callers arm
 * with markClicked, release with clearFastClick, and query with isDuplicate. Both keep their state
 * in static fields.
 */
package com.zaldetix.xy.utils;

import java.util.HashMap;

public class ClickUtils {

    /**
     * Time of the last accepted click. Refused clicks leave it unchanged, so the gap is always
     * measured from the last click that got through.
     */
    private static long lastClickTime = 0;

    public static class ThrottleEntry {
        private final String key;
        private final long timestamp;

        public ThrottleEntry(final String key, final long timestamp) {
            this.key = key;
            this.timestamp = timestamp;
        }

        public String getKey() {
            return key;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    /**
     * Maps each key to the time its window started. The map is static and unsynchronized, so it is
     * meant to be used from one thread.
     */
    private static final HashMap<String, ThrottleEntry> recentEvents = new HashMap<String, ThrottleEntry>();

    /**
     * Removing the key makes the next isDuplicate call for it return false and start a fresh
     * window.
     */
    public static void clearFastClick(final String key) {
        final long currentTime = System.currentTimeMillis();
        final ThrottleEntry event = new ThrottleEntry(key, currentTime);
        recentEvents.remove(event.getKey());
    }

    /**
     * Starts the key's window now, so isDuplicate refuses it for its duration from this moment.
     */
    public static void markClicked(final String key) {
        recentEvents.put(key, new ThrottleEntry(key, System.currentTimeMillis()));
    }

    /**
     * Synchronized, so two threads cannot both pass within the same gap. Example: an accepted
     * click at 1000 ms, then calls at 1100 (refused) and 1160 (accepted, because 160 is not below
     * 150).
     */
    public synchronized static boolean isFastClick() {
    	long currentTimeMillis = System.currentTimeMillis();
        long timeSubtract = currentTimeMillis - lastClickTime;
        if (timeSubtract < 150) {
            return true;
        }
        lastClickTime = currentTimeMillis;
        return false;
    }

    /**
     * An unknown key is recorded with the current time and reported as not duplicated. A known key
     * is compared against its stored time, which this method never refreshes. Example: stored at
     * 1000, now 1300, duration 500 gives 300, which is below 500 and above 0, so the result is
     * true.
     */
    public static boolean isDuplicate(final String key, final long durationMillis) {
        final long currentTime = System.currentTimeMillis();
        boolean isDuplicated = false;
        final ThrottleEntry event = new ThrottleEntry(key, currentTime);

        if (recentEvents.containsKey(event.getKey())) {
            final ThrottleEntry lastEvent = recentEvents.get(event.getKey());
            isDuplicated = (currentTime - lastEvent.getTimestamp() < durationMillis && (currentTime - lastEvent
                    .getTimestamp()) > 0);
        } else {
            recentEvents.put(event.getKey(), event);
        }

        return isDuplicated;
    }
}
