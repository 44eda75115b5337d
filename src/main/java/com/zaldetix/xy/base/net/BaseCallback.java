/*
 * Base for callbacks; posts a runnable through an ApiClient, skipping null clients or runnables.
 */
package com.zaldetix.xy.base.net;

abstract class BaseCallback {

    final void postToHandler(ApiClient client, final Runnable callback) {
        if (client != null && callback != null) {
            client.postIfNotCancelled(callback);
        }
    }
}
