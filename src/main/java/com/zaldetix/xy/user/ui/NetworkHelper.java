package com.zaldetix.xy.user.ui;

import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.net.ApiClient;
import com.zaldetix.xy.base.net.BaseRequest;

/**
 * Requests of the expert screens that are not tied to one activity: they go through the
 * application's request manager, so a request keeps running when its screen closes.
 */
public class NetworkHelper {

    public static void sendRequest(BaseRequest request, ApiCallback callback) {
        PDApplication.getInstance().getExecutorHolder().send(request, callback);
    }

    /**
     * The main-thread handler that background work reports to.
     */
    public static ApiClient getExecutor() {
        return PDApplication.getInstance().getExecutorHolder().getHandler();
    }
}
