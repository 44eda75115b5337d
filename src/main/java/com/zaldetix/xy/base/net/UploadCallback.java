/*
 * Base callback for file uploads. UploadTask and RequestManager call the dispatch methods, which
 * post onProgress, onSuccess and onFailure to the given handler together with the storage object
 * key. The success and progress hooks do nothing by default, while onFailure shows a short toast,
 * so an override of onFailure that doesn't call super drops that toast.
 */
package com.zaldetix.xy.base.net;

import com.zaldetix.xy.base.widget.ToastHelper;

public class UploadCallback extends BaseCallback {

    protected UploadCallback() {

    }

    /**
     * progress is a whole percentage that UploadTask computes from the two sizes.
     */
    public void onProgress(final long currentSize, final long totalSize, final String key, final int progress) {

    }

    void dispatchProgress(final long currentSize, final long totalSize, final String key, final int progress, ApiClient handler) {
        postToHandler(handler, new Runnable() {
            @Override
            public void run() {
                onProgress(currentSize, totalSize, key, progress);
            }
        });
    }

    /**
     * Also reached with an empty key when uploadFile fails before the upload starts.
     */
    public void onFailure(final String key) {
        ToastHelper.getInstance().setShortDuration().setText("上传失败").show();
    }

    void dispatchSuccess(final String key, ApiClient handler) {
        postToHandler(handler, new Runnable() {
            @Override
            public void run() {
                onSuccess(key);
            }
        });
    }

    public void onSuccess(final String key) {

    }

    void dispatchFailure(final String key, ApiClient handler) {
        postToHandler(handler, new Runnable() {
            @Override
            public void run() {
                onFailure(key);
            }
        });
    }

}
