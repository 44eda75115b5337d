/*
 * Carries one JSON request for the ApiCallback stored in the shared tasks map under this task's
 * key. handleResponse parses text into that callback and, for fresh network data, writes it to a
 * cache file named by the key, which readCache returns on a later request. onResponse and onError
 * then post the outcome and release the key and the callback's pending data. Each lookup goes
 * through tasks.get(key), so once the entry is gone the null cast throws and the catch block drops
 * the event.
 */
package com.zaldetix.xy.base.net;

import com.android.volley.VolleyError;
import com.zaldetix.xy.base.BackgroundTask;
import com.zaldetix.xy.base.StoragePaths;

import de.greenrobot.common.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

class JsonTask extends BaseTask{

    JsonTask(String key, ApiClient handler, ConcurrentHashMap<String, BaseCallback> tasks,
             ArrayList<Object> pendingKeys, BaseCallback callback) {
        super(key, handler, tasks, pendingKeys, callback);
    }

    /**
     * The pending data is removed before the task entry because getData() is reached through
     * tasks.get(key). In the other order the lookup would fail and the pending data would stay in
     * the list.
     */
    void onError(final VolleyError error) {
        try {
            ((ApiCallback)tasks.get(key)).dispatchError(error, handler);
            pendingKeys.remove(((ApiCallback)tasks.get(key)).getData());
            tasks.remove(key);
        } catch (Throwable e) {

        }
    }

    /**
     * A cached response leaves the task and pending data in place so that the network response
     * after it can still be delivered. Only a network response releases them.
     */
    void onResponse(final String result, final boolean fromCache) {
        try {
            ((ApiCallback)tasks.get(key)).dispatchSuccess(result, handler, fromCache);
            if (!fromCache) {
                pendingKeys.remove(((ApiCallback)tasks.get(key)).getData());
                tasks.remove(key);
            }
        } catch (Throwable e) {

        }
    }

    public void handleResponse(final String response, final boolean saveCache, final boolean fromCache) {
        try {
            // A JSONException here skips the cache write below, so text that is not a JSON object
            // is never written to the cache.
            JSONObject json = new JSONObject(response);
            ((ApiCallback)tasks.get(key)).parseHeader(json);
            ((ApiCallback)tasks.get(key)).parseData(json, fromCache);

            // The write runs on a BackgroundTask and replaces any earlier file for this key.
            if (saveCache && !fromCache) {
                new BackgroundTask(handler) {
                    @Override
                    protected Object doInBackground() {
                        return writeCache();
                    }

                    protected Integer writeCache() {
                        try {
                            FileUtils.writeUtf8(new File(StoragePaths.getCacheDirPath() + File.separator + getKey()), response);
                        } catch (Exception e) {

                        }
                        return 0;
                    }
                }.execute();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Returns an empty string when the file is missing or can't be read. The caller treats that as
     * no cache.
     */
    String readCache() {
        String cacheStr = "";
        try {
            cacheStr = FileUtils.readUtf8(new File(StoragePaths.getCacheDirPath() + File.separator + getKey()));
        } catch (Exception e) {

        }
        return cacheStr;
    }
}
