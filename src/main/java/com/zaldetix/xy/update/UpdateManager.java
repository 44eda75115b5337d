/*
 * Offers an app update when the server reports a newer version code than the installed one,
 * downloads the APK and hands it to the system installer. checkUpdate shows a dialog whose OK
 * button starts startDownload once. startDownload shows progress in that dialog, or in toasts once
 * the dialog is hidden. On failure it shows the dialog again with a one-shot retry. The same
 * dialog and activity are shared by all these callbacks for the whole download.
 */
package com.zaldetix.xy.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;

import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.StoragePaths;
import com.zaldetix.xy.base.net.DownloadCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.CommonDialog;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;

import java.io.File;

public class UpdateManager {
    static void startDownload(final CommonDialog dialog, final BaseActivity activity, final String url) {
        // A timestamped name gives every attempt, retries included, a fresh file in the external
        // cache.
        final File file = new File(StoragePaths.getExternalCachePath() + File.separator + System.currentTimeMillis() + ".apk");
        dialog.setOkText("下载中(0%)");
        activity.apiClient.downloadFile(url, file, new DownloadCallback() {
            @Override
            public void onProgress(long posi, long total, boolean succ) {
                if (succ) {
                    if (dialog.isShowing()) {
                        dialog.setOkText("安装");
                        dialog.dismiss();
                    } else {
                        ToastHelper.getInstance().setText("下载完成！").show();
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // From API 24 a file Uri cannot be shared with another app, so the APK is
                    // exposed through the FileProvider authority with read permission granted.
                    // Older versions get the plain file Uri.
                    if(Build.VERSION.SDK_INT >= 24) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(activity, "com.zaldetix.xy.fileprovider", file);
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    }
                    activity.startActivity(intent);
                } else {
                    if (dialog.isShowing()) {
                        dialog.setCancelText("后台下载");
                        // Multiplying before dividing keeps the long arithmetic from truncating to
                        // zero: posi 512 of total 2048 gives 51200 / 2048 = 25, shown as 25%. The
                        // cancel button is relabelled to offer downloading in the background.
                        dialog.setOkText(String.format("下载中(%s%%)", 100 * posi / total));
                    } else {
                        ToastHelper.getInstance().setText(String.format("下载中(%s%%)", 100 * posi / total)).show();
                    }
                }
            }

            @Override
            public void onFailure() {
                ToastHelper.getInstance().setText("网络异常！").show();
                dialog.show();
                dialog.setOkText("重试");
                dialog.setOnOkClickListener(new View.OnClickListener() {
                    // A per-listener flag, so repeated taps on retry start only one new download;
                    // each failure installs a fresh listener with its own flag.
                    boolean retried = false;
                    @Override
                    public void onClick(View v) {
                        if (!retried) {
                            retried = true;
                            startDownload(dialog, activity, url);
                        }
                    }
                });
            }
        });
    }

    public static void checkUpdate(final BaseActivity activity) {
        int appVersion = UserManager.getInstance().getAppVer();
        final String url = UserManager.getInstance().getUpdateUrl();
        // Returns without a dialog when the server version is not greater than the installed
        // version code, or when no update URL is known.
        if (appVersion <= DensityUtils.getVersionCode(PDApplication.getInstance()) || TextUtils.isEmpty(url)) {
            return;
        }

        final CommonDialog appUpdateDialog = new CommonDialog(activity) {

            // Set once and never cleared, so onOkClick starts at most one download itself; retries
            // go through the listener set in onFailure.
            public boolean downloadStarted = false;

            @Override
            protected void onOkClick(CommonDialog dialog) {
                super.onOkClick(dialog);
                // super runs before the fast-click check, so the base dialog's OK handling happens
                // even for a tap this code then ignores.
                if (ClickUtils.isFastClick()) {
                    return;
                }

                if (TextUtils.isEmpty(url)) {
                    dialog.dismiss();
                    ToastHelper.getInstance().setText("更新包有误！").show();
                } else if (!downloadStarted) {
                    downloadStarted = true;
                    startDownload(dialog, activity, url);
                }
            }

            @Override
            protected void onCancelClick(CommonDialog dialog) {
                super.onCancelClick(dialog);
                if (ClickUtils.isFastClick()) {
                    return;
                }

                dialog.dismiss();
            }

        };

        appUpdateDialog.setOkText("立即更新");
        appUpdateDialog.setCancelText("稍后再说");
        appUpdateDialog.setContent(UserManager.getInstance().getAppContent());
        appUpdateDialog.show();
    }
}
