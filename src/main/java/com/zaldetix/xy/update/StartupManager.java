/*
 * Caches a scheduled startup promotion and later opens its target. saveStartup parses the server's
 * "nextStartUp" entry, downloads its picture to a temporary file, renames that file into place and
 * only then stores the raw JSON in SharedPrefs. loadStartup rebuilds a StartupInfo from the stored
 * JSON. isValid joins the two halves: the current time must fall inside the window and the cached
 * picture must exist, and open acts only when isValid holds.
 */
package com.zaldetix.xy.update;

import android.content.Intent;

import com.zaldetix.xy.article.ui.ArticleDetailActivity;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.SharedPrefs;
import com.zaldetix.xy.base.StoragePaths;
import com.zaldetix.xy.base.net.DownloadCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.eshop.ui.ShopDetailInfoActivity;
import com.zaldetix.xy.web.NongysWebViewActivity;

import de.greenrobot.common.StringUtils;

import java.io.File;

import org.json.JSONObject;

public class StartupManager {
    public static class StartupInfo {
        private String picUrl = "";
        private long startTime;
        private long endTime;
        private String url = "";
        private int type;
        private int targetId;

        /**
         * The MD5 of all six fields joined together, so any change to the picture, window, link,
         * type or id maps to a different cache file and an old picture is not reused for a new
         * entry.
         */
        private String buildFileName() {
            return StringUtils.generateMD5String(String.format("%s%s%s%s%s%s", picUrl, startTime, endTime, url, type, targetId));
        }

        public String getFilePath() {
            return StoragePaths.getCacheDirPath() + File.separator + buildFileName();
        }

        private String getTempFilePath() {
            return StoragePaths.getCacheDirPath() + File.separator + buildFileName() + "_tmp";
        }

        /**
         * Parse errors are swallowed. When the stored JSON is absent or malformed, the fields keep
         * their defaults, and the zero times make isValid return false.
         */
        public void parseJson(String response) {
            try {
                JSONObject object = new JSONObject(response);
                parseJsonObject(object);
            } catch (Throwable e) {}
        }

        public void parseJsonObject(JSONObject response) {
            try {
                // If "nextStartUp" is absent, optJSONObject returns null, the next line throws,
                // and the catch leaves the fields as they were. For missing keys the opt getters
                // supply 0 or an empty string.
                JSONObject startup = response.optJSONObject("nextStartUp");
                picUrl = startup.optString("pic");
                startTime = startup.optLong("st");
                endTime = startup.optLong("et");
                url = startup.optString("url");
                type = startup.optInt("type");
                targetId = startup.optInt("id");
            } catch (Throwable e) {}
        }

        public String getUrl() {
            return url;
        }

        public void open(BaseActivity activity) {
            if (!isValid()) return;
            // Type 1 opens the web page; types 2 and 4 open an article or a shop by targetId. Any
            // other type opens nothing.
            switch (type) {
                case 1: {
                    Intent intent = new Intent(activity, NongysWebViewActivity.class);
                    intent.putExtra("BUNDLE_COMMON_WEBVIEW_URL", getUrl());
                    activity.startActivity(intent);
                } break;
                case 2: {
                    Intent intent = new Intent(activity, ArticleDetailActivity.class);
                    intent.putExtra("id", targetId);
                    activity.startActivity(intent);
                } break;
                case 4: {
                    // shop
                    Intent intent = new Intent(activity, ShopDetailInfoActivity.class);
                    intent.putExtra("BUNDLE_SID", targetId);
                    activity.startActivity(intent);
                } break;
            }
        }

        public boolean isValid() {
            // optLong returns zero for a missing key, so a missing time makes the entry invalid.
            if (startTime == 0 || endTime == 0) return false;
            // start and end times are given in seconds
            return startTime * 1000L < System.currentTimeMillis() && endTime * 1000L >= System.currentTimeMillis()
                    && new File(getFilePath()).exists();
        }
    }

    public static void saveStartup(JSONObject response) {
        final StartupInfo info = new StartupInfo();
        info.parseJsonObject(response);
        final File tempFile = new File(info.getTempFilePath());
        final File targetFile = new File(info.getFilePath());
        final JSONObject json = response;
        // When the picture already exists, nothing is downloaded and the stored JSON is left
        // unchanged.
        if (!targetFile.exists()) {
            // Removes any leftover partial temporary file before downloading into it again.
            tempFile.delete();
            PDApplication.getInstance().getExecutorHolder().downloadFile(info.picUrl, tempFile, new DownloadCallback() {
                @Override
                public void onProgress(long current, long total, boolean succ) {
                    // The rename comes before the prefs write, so the JSON is stored only after
                    // the download has finished. A failed rename is ignored, and isValid then
                    // finds no file.
                    if (succ) {
                        tempFile.renameTo(targetFile);
                        SharedPrefs.getInstance().putString("KEY_APP_NEXT_STARTUP", json.toString());
                    }
                }
            });
        }
    }

    public static StartupInfo loadStartup() {
        StartupInfo info = new StartupInfo();
        info.parseJson(SharedPrefs.getInstance().getString("KEY_APP_NEXT_STARTUP", ""));
        return info;
    }
}
