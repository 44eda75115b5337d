/*
 * Measures and deletes the app's internal and external cache directories. It can also check the
 * size on a background thread and wipe both caches when they exceed the limit.
 */
package com.zaldetix.xy.base;

import com.zaldetix.xy.utils.FileHelper;

import java.io.File;

public class CacheUtils {
    //50M
    public static final long MAX_CACHE_SIZE = 50*1024*1024;
    /**
     * Both directories are deleted whole; no individual files are trimmed.
     */
    public static void clearCache() {
        FileHelper.deleteFile(StoragePaths.getExternalCachePath());
        FileHelper.deleteFile(StoragePaths.getCacheDirPath());
    }

    public static void trimCacheAsync() {
        new BackgroundTask<Integer>(PDApplication.getInstance().getExecutorHolder().getHandler()) {

            @Override
            protected Integer doInBackground() {
                return trimIfNeeded();
            }

            protected Integer trimIfNeeded() {
                long cacheSize = getCacheSize();
                // The limit is 52,428,800 bytes, so at 60 MB both caches are removed and at 40 MB
                // nothing happens.
                if (cacheSize > MAX_CACHE_SIZE) {
                    CacheUtils.clearCache();
                }
                return 0;
            }
        }.execute();
    }


    public static String getCacheSizeText() {
        return FileHelper.formatFileSize(getCacheSize());
    }

    public static long getCacheSize() {
        // Each directory is measured in its own try, so a failure on one still counts the other; a
        // failed directory adds zero.
        long size = 0;
        try {
            size += FileHelper.getDirSize(new File(StoragePaths.getCacheDirPath()));
        } catch (Exception e) {

        }
        try {
            size += FileHelper.getDirSize(new File(StoragePaths.getExternalCachePath()));
        } catch (Exception e) {

        }
        return size;
    }
}
