/*
 * Persists objects as one file per key in the config directory, and accepts only keys registered
 * in validKeys. The synchronous load and store read or write at once. The Async variants do the
 * same work in a BackgroundTask and deliver onCompleted through the given ApiClient. Off the main
 * thread, each access locks the key's registered string, so background reads and writes of one key
 * do not overlap; main-thread access takes no lock. refreshAsync is a read-modify-write: it loads
 * the object, lets onLoaded change it, stores it, then reports.
 */
package com.zaldetix.xy.base;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.zaldetix.xy.base.net.ApiClient;
import com.zaldetix.xy.utils.FileHelper;

import de.greenrobot.common.io.FileUtils;

import java.io.File;

public class ConfigStore {
    private static final String TAG = ConfigStore.class.getSimpleName();

    /**
     * A missing or unreadable file never throws and returns defaultValue instead; an unregistered
     * key throws IllegalStateException.
     */
    public static <T> T load(@NonNull String key, T defaultValue) {
        return readSync(key, defaultValue);
    }

    public static <T> void loadAsync(@NonNull final String key, final T defaultValue, ApiClient dispatcher,
                                     final ResultCallback<T> callback) {
        new BackgroundTask<T>(dispatcher) {

            @Override
            protected T doInBackground() {
                return load(key, defaultValue);
            }

            @Override
            protected void onResult(T object) {
                super.onResult(object);
                if (callback != null) {
                    callback.onCompleted(object);
                }
            }

        }.execute();
    }

    /**
     * The load, the onLoaded call and the store all run on the worker thread; onCompleted receives
     * the object as stored.
     */
    public static <T> void refreshAsync(@NonNull final String key, final T defaultValue, ApiClient dispatcher,
                                        final ResultCallback<T> callback) {
        new BackgroundTask<T>(dispatcher) {
            @Override
            protected T doInBackground() {
                return getWithCallback(key, defaultValue, callback);
            }

            @Override
            protected void onResult(T object) {
                super.onResult(object);
                if (callback != null) {
                    callback.onCompleted(object);
                }
            }
        }.execute();
    }


    public static <T> T store(@NonNull String key, T value) {
        return writeSync(key, value);
    }

    /**
     * Passes no ApiClient or callback, so the write happens later and its outcome is never
     * reported.
     */
    public static <T> void put(@NonNull String key, T value) {
        putAsync(key, value, null, null);
    }

    public static <T> void putAsync(@NonNull final String key, final T value, ApiClient dispatcher,
                                    final ResultCallback<T> callback) {
        new BackgroundTask<T>(dispatcher) {
            @Override
            protected T doInBackground() {
                return store(key, value);
            }

            @Override
            protected void onResult(T object) {
                super.onResult(object);
                if (callback != null) {
                    callback.onCompleted(object);
                }
            }
        }.execute();
    }

    public static void remove(String key) {
        // The key must be registered, since its registered string is the lock; this path locks
        // even on the main thread.
        synchronized (validKeys.get(key)) {
            FileHelper.deleteFile(StoragePaths.getConfigDirPath() + File.separator + key);
        }
    }

    public static boolean exists(String key) {
        if (!validKeys.containsKey(key)) {
            throw new IllegalStateException("key must add in ConfigKey");
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            return FileHelper.fileExists(StoragePaths.getConfigDirPath() + File.separator + key);
        } else {
            synchronized (validKeys.get(key)) {
                return FileHelper.fileExists(StoragePaths.getConfigDirPath() + File.separator + key);
            }
        }
    }

    /**
     * A true result means the key's file is present, whatever it holds.
     */
    public static void existsAsync(final String key, ApiClient dispatcher, final ResultCallback<Boolean> callback) {
        new BackgroundTask<Boolean>(dispatcher) {

            @Override
            protected Boolean doInBackground() {
                return checkExists();
            }

            @Override
            protected void onResult(Boolean object) {
                deliverResult(object);
            }

            protected Boolean checkExists() {
                return exists(key);
            }

            protected void deliverResult(Boolean object) {
                super.onResult(object);
                if (callback != null) {
                    callback.onCompleted(object);
                }
            }
        }.execute();
    }

    /**
     * Returns the object as written, so changes made in onLoaded are both saved and returned.
     */
    public static <T> T getWithCallback(@NonNull String key, T defaultValue, ResultCallback<T> callback) {
        T object = load(key, defaultValue);
        if (callback != null) {
            callback.onLoaded(object);
        }
        return store(key, object);
    }

    @NonNull
    private static <T> T writeSync(@NonNull String key, T value) {
        if (!validKeys.containsKey(key)) {
            throw new IllegalStateException("key must add in ConfigKey");
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            return writeFile(key, value);
        } else {
            String lock = validKeys.get(key);
            synchronized (lock) {

                return writeFile(key, value);
            }
        }
    }

    /**
     * Any write error is caught, and the value is still returned as if it had been stored.
     */
    private static <T> T writeFile(@NonNull String key, T value) {
        try {
            FileUtils.writeObject(new File(StoragePaths.getConfigDirPath() + File.separator + key), value);
        } catch (Exception e) {
        }
        return value;
    }


    @NonNull
    private static <T> T readSync(@NonNull String key, T defaultValue) {
        if (!validKeys.containsKey(key)) {
            throw new IllegalStateException("key must add in ConfigKey");
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            return readFile(key, defaultValue);
        } else {
            String lock = validKeys.get(key);
            synchronized (lock) {
                return readFile(key, defaultValue);
            }
        }
    }

    private static <T> T readFile(@NonNull String key, T defaultValue) {
        T result = null;
        try {
            result = (T) FileUtils.readObject(new File(StoragePaths.getConfigDirPath() + File.separator + key));
        } catch (Exception e) {
        }
        // For example, if the default is a new ChatStateModel and the file holds one, the saved
        // object is returned. If the file holds another class or is missing, the default comes
        // back. With a null default, any non-null saved object is returned without a type check.
        if (result == null || (defaultValue != null && !defaultValue.getClass()
              .equals(result.getClass()))) {
            return defaultValue;
        }
        return result;
    }

    /**
     * Maps each allowed key to its lock object, and each value is the same string literal as its
     * key. Reads, writes and exists checks reject keys that are not listed here.
     */
    private static ArrayMap<String/*key*/, String> validKeys = new ArrayMap<>();

    static {
        validKeys.put("PUSH_OPEN", "PUSH_OPEN");
        validKeys.put("KEY_PUSH_MSG", "KEY_PUSH_MSG");
        validKeys.put("KEY_LOCAL", "KEY_LOCAL");
        validKeys.put("KEY_SUBMIT_QUESTION_CACHE", "KEY_SUBMIT_QUESTION_CACHE");
        validKeys.put("KEY_SUBMIT_ANSWER_CACHE", "KEY_SUBMIT_ANSWER_CACHE");
        validKeys.put("KEY_STORE_ADDR", "KEY_STORE_ADDR");
        validKeys.put("KEY_CHAT_STATE", "KEY_CHAT_STATE");
        validKeys.put("KEY_USERINFO", "KEY_USERINFO");
    }


    /**
     * Both hooks do nothing by default. onLoaded is called only on refreshAsync's path, on the
     * worker thread, and onCompleted is called through the ApiClient.
     */
    public static class ResultCallback<T> {
        protected void onLoaded(T object) {

        }
        protected void onCompleted(T object) {

        }
    }
}
