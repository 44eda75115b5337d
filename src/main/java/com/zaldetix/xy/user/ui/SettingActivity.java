/*
 * Settings screen that routes taps to feedback, about, password reset, a debug web page, update
 * checking and logout. It also shows two live values: update status and cache size. Update status
 * compares the installed version code with UserManager.getAppVer, and the text set here later
 * decides what the update item does. Cache size is read and cleared on BackgroundTask workers,
 * with the clearingCache flag keeping a clear and a size refresh from overlapping. The push switch
 * mirrors the stored PUSH_OPEN flag through ConfigStore in inverted form.
 */
package com.zaldetix.xy.user.ui;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.BackgroundTask;
import com.zaldetix.xy.base.CacheUtils;
import com.zaldetix.xy.base.ConfigStore;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.feedback.ui.FeedBackActivity;
import com.zaldetix.xy.update.UpdateManager;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;
import com.zaldetix.xy.web.NongysWebViewActivity;

public class SettingActivity extends BaseSlideActivity implements View.OnClickListener {

    private TextView updateText;

    private View updateItem;

    private View feedbackItem;

    private TextView aboutItem;

    private View resetPasswordItem;

    private View debugItem;

    private TextView logoutButton;

    private TextView clearCacheText;

    private Switch pushSwitch;

    /**
     * True from the moment a clear starts until its result is shown; the clear-cache click and
     * refreshCacheSize both skip their work while it is set.
     */
    private boolean clearingCache;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_setting);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setTitle("我的设置");
        titleBar.showButtons();

        debugItem = findViewById(R.id.user_setting_getdebug);
        debugItem.setOnClickListener(this);
        debugItem.setVisibility(View.GONE);

        aboutItem = findViewById(R.id.user_setting_about);
        aboutItem.setText("关于2131165217");
        aboutItem.setOnClickListener(this);
        feedbackItem = findViewById(R.id.user_setting_feedback);
        feedbackItem.setOnClickListener(this);
        resetPasswordItem = findViewById(R.id.user_setting_resetpwd);
        resetPasswordItem.setOnClickListener(this);

        updateItem = findViewById(R.id.user_setting_update);
        updateItem.setOnClickListener(this);

        updateText = findViewById(R.id.user_setting_update_text);
        View updateIcon = findViewById(R.id.user_setting_update_icon);
        // An update is offered only when the version UserManager holds is strictly greater:
        // installed 12 against 13 shows the download prompt, while 13 against 13 shows the
        // up-to-date text.
        if (DensityUtils.getVersionCode(PDApplication.getInstance()) < UserManager.getInstance().getAppVer()) {
            updateText.setText("有版本更新，点击下载");
            updateIcon.setVisibility(View.VISIBLE);
        } else {
            updateText.setText("已是最新版本");
            updateIcon.setVisibility(View.GONE);
        }

        logoutButton = findViewById(R.id.mine_button_logout);
        logoutButton.setOnClickListener(this);

        clearCacheText = findViewById(R.id.user_setting_clearcache_text);
        clearCacheText.setOnClickListener(this);
        // Shows the plain label at once and replaces it with the size when the background read
        // finishes.
        refreshCacheSize();

        pushSwitch = findViewById(R.id.user_setting_push_switch);
        // PUSH_OPEN defaults to true and the switch shows its inverse, so a stored true leaves the
        // switch unchecked; the listener below writes the inverse back to keep the two consistent.
        ConfigStore.loadAsync("PUSH_OPEN", true, apiClient.getHandler(), new ConfigStore.ResultCallback<Boolean>() {
            @Override
            public void onCompleted(Boolean value) {
                pushSwitch.setChecked(!value);
            }
        });
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The completion callback is empty, so the write result is not used.
                ConfigStore.putAsync("PUSH_OPEN", !checked, apiClient.getHandler(), new ConfigStore.ResultCallback<Boolean>() {
                    @Override
                    public void onCompleted(Boolean value) {

                    }
                });
            }
        });
    }

    private void refreshCacheSize() {
        // Skipped while a clear is running so the in-progress label is not overwritten; the
        // clear's completion calls this again after resetting the flag.
        if (!clearingCache) {
            clearCacheText.setText("清除缓存");
            new BackgroundTask<String>(apiClient.getHandler()) {
                @Override
                protected void onResult(String result) {
                    showCacheSize(result);
                }

                protected void showCacheSize(String result) {
                    clearCacheText.setText(String.format("清除缓存(%s)", result));
                }

                @Override
                protected String doInBackground() {
                    return loadCacheSize();
                }

                protected String loadCacheSize() {
                    return CacheUtils.getCacheSizeText();
                }
            }.execute();
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) return;
        if (v == feedbackItem) {
            Intent intent = new Intent();
            intent.setClass(this, FeedBackActivity.class);
            startActivity(intent);
        } else if (v == aboutItem) {
            Intent intent = new Intent();
            intent.setClass(this, AboutActivity.class);
            startActivity(intent);
        } else if (v == resetPasswordItem) {
            Intent intent = new Intent();
            intent.setClass(this, ResetPasswordActivity.class);
            startActivity(intent);
        } else if (v == debugItem) {
            Intent intent = new Intent();
            intent.setClass(this, NongysWebViewActivity.class);
            intent.putExtra("BUNDLE_COMMON_WEBVIEW_URL", "http://fir.im/sampleapp");
            startActivity(intent);
        } else if (updateItem == v) {
            // Branches on the exact label set in initView: the up-to-date text opens InfoActivity,
            // and any other text starts UpdateManager.checkUpdate.
            if (updateText.getText().toString().equals("已是最新版本")) {
                startActivity(new Intent(this, InfoActivity.class));
            } else {
                UpdateManager.checkUpdate(this);
            }
        } else if (v == logoutButton) {
            UserManager.getInstance().logout(this);
        } else if (clearCacheText == v) {
            // A second guard on top of the fast-click check: any tap while a clear is running is
            // ignored.
            if (clearingCache) return;
            clearingCache = true;
            clearCacheText.setText("清理中...");
            new BackgroundTask<String>(apiClient.getHandler()) {
                @Override
                protected void onResult(String result) {
                    showCacheSize(result);
                }

                protected void showCacheSize(String result) {
                    // The flag is reset before refreshCacheSize, otherwise that call would skip
                    // and leave the label stuck on the clearing text.
                    clearingCache = false;
                    ToastHelper.getInstance().setText(String.format("成功清除缓存%s", result)).show();
                    refreshCacheSize();
                }

                @Override
                protected String doInBackground() {
                    return clearCacheAndGetSize();
                }

                // Reads the size before clearing so it can be reported afterwards
                protected String clearCacheAndGetSize() {
                    String ret = CacheUtils.getCacheSizeText();
                    CacheUtils.clearCache();
                    return ret;
                }
            }.execute();
        }

    }

}
