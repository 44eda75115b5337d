/*
 * Passes storage upload events to the UploadCallback stored under this task's key in the shared
 * tasks map. Success and failure also remove the entry, so later events for that key find no
 * callback and are dropped in the catch. Progress leaves the entry in place.
 */
package com.zaldetix.xy.base.net;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

class UploadTask extends BaseTask{

    UploadTask(String key, ApiClient handler, ConcurrentHashMap<String, BaseCallback> tasks, ArrayList<Object> pendingKeys, BaseCallback callback) {
        super(key, handler, tasks, pendingKeys, callback);
    }
    void onSuccess(String objectKey) {
        try {
            ((UploadCallback)tasks.get(key)).dispatchSuccess(objectKey, handler);
            tasks.remove(key);
        } catch (Throwable e) {

        }
    }

    /**
     * The percentage is computed in float and truncated to int: 512 of 2048 bytes gives 25, and
     * 2047 of 2048 gives 99.
     */
    void onProgress(String objectKey, long currentSize, long totalSize) {
        try {
            ((UploadCallback)tasks.get(key)).dispatchProgress(currentSize, totalSize, objectKey,(int) (currentSize * 100.0f / totalSize),handler);
        } catch (Throwable e) {

        }
    }

    void onFailure(String objectKey) {
        try {
            ((UploadCallback)tasks.get(key)).dispatchFailure(objectKey,handler);
            tasks.remove(key);
        } catch (Throwable e) {

        }
    }
}
