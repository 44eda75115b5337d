/*
 * Callback for downloads whose hooks default to doing nothing; subclasses override onProgress,
 * onComplete and onFailure.
 */
package com.zaldetix.xy.base.net;

public class DownloadCallback extends BaseCallback {

    /**
     * Protected, so code outside the package creates one through a subclass.
     */
    protected DownloadCallback() {
    }

    public void onComplete() {

    }

    public void onProgress(long downloadSize, long totalSize, boolean complete) {
    }

    public void onFailure() {
    }

    /**
     * Each dispatch method wraps its hook in a Runnable posted through the ApiClient, so hooks run
     * on that handler's looper and are not posted once it is cancelled.
     */
    void dispatchProgress(final long downloadSize, final long totalSize, final boolean complete, ApiClient dispatcher) {
        postToHandler(dispatcher, new Runnable() {
            @Override
            public void run() {
                onProgress(downloadSize, totalSize, complete);
            }
        });
    }

    void dispatchComplete(ApiClient dispatcher) {
        postToHandler(dispatcher, new Runnable() {
            @Override
            public void run() {
                onComplete();
            }
        });
    }

    void dispatchFailure(ApiClient dispatcher) {
        postToHandler(dispatcher, new Runnable() {
            @Override
            public void run() {
                onFailure();
            }
        });
    }
}
