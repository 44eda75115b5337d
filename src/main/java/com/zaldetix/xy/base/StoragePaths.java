/*
 * Builds the app's cache and config directory paths, creating the directories on every request.
 */
package com.zaldetix.xy.base;

import android.os.Environment;

import com.zaldetix.xy.utils.FileHelper;

import java.io.File;

public class StoragePaths {
    /**
     * Computed when the class loads; the config path needs PDApplication to exist by then.
     */
    private static final String externalCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.cache";
    private static final String internalConfigDir = PDApplication.getInstance().getFilesDir().getAbsolutePath() + "/pdconfig";

    public static String getCacheDirPath() {
        File dir = PDApplication.getInstance().getCacheDir();
        // Falls back to the external .cache directory when the internal one is unavailable or
        // cannot be created.
        if (dir == null) {
            return getExternalCachePath();
        }
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return getExternalCachePath();
            }
        }
        return dir.getPath();
    }

    public static String getExternalCachePath() {
        FileHelper.makeDirs(externalCacheDir);
        return externalCacheDir;
    }

    public static String getConfigDirPath() {
        FileHelper.makeDirs(internalConfigDir);
        return internalConfigDir;
    }
}
