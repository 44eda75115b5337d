/*
 * Receives pull progress and refresh status so a header can update its display.
 */
package com.zaldetix.xy.base.widget.refreshlayout;

public interface IRefreshLayoutHeaderListener {

    void onProgress(float progress, int refreshStatus);
}
