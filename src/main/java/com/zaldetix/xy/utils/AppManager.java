package com.zaldetix.xy.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.lang.ref.WeakReference;

/**
 * Keeps the app's main activity and opens the system settings page of the app, where the user
 * can grant a permission that was refused.
 */
public class AppManager {
    private static AppManager instance;
    private WeakReference<Activity> mainActivity;

    private AppManager() {
    }

    public synchronized static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * Held weakly, so a finished main activity is not kept alive.
     */
    public void register(Activity activity) {
        mainActivity = new WeakReference<>(activity);
    }

    /**
     * 打开应用详情设置页
     */
    public void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
