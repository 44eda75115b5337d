/*
 * Routes a download's progress, completion and failure to the DownloadCallback registered under
 * its url, and removes that registration when the download ends.
 */
package com.zaldetix.xy.base.net;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

class DownloadTask extends BaseTask {


    DownloadTask(String url, ApiClient client, ConcurrentHashMap<String, BaseCallback> cache, ArrayList<Object> list, BaseCallback callback) {
        super(url, client, cache, list, callback);
    }

    /**
     * The callback is removed only when complete is true, so later progress events still find it.
     * Any error, such as no callback under the key or one of another type, is swallowed and
     * nothing is posted.
     */
    void dispatchProgress(long downloadSize, long totalSize, boolean complete, ApiClient dispatcher) {
        try {
            ((DownloadCallback) tasks.get(key)).dispatchProgress(downloadSize, totalSize, complete, dispatcher);
            if (complete) {
                tasks.remove(key);
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Removes the callback after posting, so a second completion or a later failure finds nothing
     * and does nothing.
     */
    public void dispatchComplete(ApiClient dispatcher) {
        try {
            ((DownloadCallback) tasks.get(key)).dispatchComplete(dispatcher);
            tasks.remove(key);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Failure also removes the url's callback after posting.
     */
    void dispatchFailure(ApiClient dispatcher) {
        try {
            ((DownloadCallback) tasks.get(key)).dispatchFailure(dispatcher);
            tasks.remove(key);
        } catch (Throwable throwable) {
        }
    }
}
