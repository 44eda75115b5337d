/*
 * Application subclass that exposes itself statically and lazily owns one RequestManager. It keeps
 * an initialized flag and starts the map SDK and the push manager when the process starts.
 */
package com.zaldetix.xy.base;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.zaldetix.xy.base.net.RequestManager;
import com.zaldetix.xy.push.PushManager;
import com.zaldetix.xy.push.ui.PushWindowController;

public class PDApplication extends Application {
    private static PDApplication instance;
    private RequestManager executorHolder;

    private boolean initialized = false;

    public PDApplication() {
        // Set in the constructor, so getInstance works even before onCreate; StoragePaths and
        // SharedPrefs rely on this.
        instance = this;
    }

    public static PDApplication getInstance() {
        return instance;
    }

    public synchronized RequestManager getExecutorHolder() {
        if (executorHolder == null) {
            executorHolder = new RequestManager();
        }
        return executorHolder;
    }

    public void markInitialized() {
        this.initialized = true;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Clears the flag and hides the push flow bar; markInitialized sets the flag again.
     */
    public void release() {
        this.initialized = false;
        PushWindowController.getInstance().hideFlowBar();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SDKInitializer.initialize(getInstance());
        PushManager.getInstance().init(this);
    }
}
