/*
 * A Handler that can be switched off: after cancel, both post helpers silently drop new callbacks.
 */
package com.zaldetix.xy.base.net;

import android.os.Handler;
import android.os.Looper;

public class ApiClient extends Handler {

    private boolean cancelled = false;

    public ApiClient(Looper looper) {
        super(looper);
    }

    /**
     * One-way: nothing resets the flag, and callbacks already queued still run.
     */
    public void cancel() {
        cancelled = true;
    }


    public void postIfNotCancelled(Runnable callback) {
        if (!cancelled) {
            post(callback);
        }
    }


    public void postDelayedIfNotCancelled(Runnable callback, long delayMillis) {
        if (!cancelled){
            postDelayed(callback, delayMillis);
        }
    }


    public boolean isCancelled() {
        return cancelled;
    }
}
