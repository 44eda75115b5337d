/*
 * Common state of a queued network task: the url as key, the shared map from url to callback, the
 * pending-key list, and the ApiClient used for posting.
 */
package com.zaldetix.xy.base.net;

import de.greenrobot.common.StringUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

abstract class BaseTask {
    protected String key;
    ConcurrentHashMap<String, BaseCallback> tasks;
    ArrayList<Object> pendingKeys;
    ApiClient handler;

    /**
     * Registers the callback under the url unless the client is cancelled; a second task with the
     * same url replaces the earlier callback.
     */
    BaseTask(String url, ApiClient client, ConcurrentHashMap<String, BaseCallback> cache, ArrayList<Object> list, BaseCallback callback) {
        this.key = url;
        this.handler = client;
        this.tasks = cache;
        this.pendingKeys = list;
        if (!client.isCancelled()) {
            this.tasks.put(url, callback);
        }
    }

    /**
     * Returns the url's MD5 string rather than the raw url.
     */
    final String getKey() {
        return StringUtils.generateMD5String(key);
    }
}
