/*
 * Hosts a NongysWebView with a share-capable title bar. initData reads the URL and share fields
 * from the launching intent's extras, and initView builds the title bar and adds the web view.
 * onCreate loads url after super.onCreate and registers with EventBus so a matching
 * ActivityFinishEvent can close the screen. The page can overwrite the share fields through
 * setShareInfo, and the share button reads them at click time.
 */
package com.zaldetix.xy.web;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.holder.ActivityFinishEvent;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.share.ShareContent;
import com.zaldetix.xy.share.ShareMenuPopupWindow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NongysWebViewActivity extends BaseActivity {
    private FrameLayout innerContainer;
    private NongysWebView webView;

    ShareContent shareContent;
    private String title;
    private String imageUrl;
    private String content;
    private String url;

    /**
     * Set by the gotoLoginPage command. This class never clears it, so after one login every later
     * onResume of any instance syncs cookies and reloads.
     */
    public static boolean needReload = false;
    /**
     * When true, only the submit (share) button is hidden; the title itself stays visible.
     */
    private boolean hideTitleBar = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_store_webview);
        shareContent = new ShareContent();
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(title);
        titleBar.setTitleVisible(true);
        if (hideTitleBar) {
            titleBar.hideSubmitButton();
        } else {
            titleBar.showSubmitButton();
            titleBar.setSubmitButtonText("分享");
        }
        titleBar.setSubmitOnClick(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fields are read at click time, so values from a later setShareInfo are the ones
                // shared. An empty title or content falls back to the URL.
                shareContent.imageUrl = imageUrl;
                shareContent.title = (TextUtils.isEmpty(title) ? url : title);
                shareContent.summary = (TextUtils.isEmpty(content) ? url : content);
                shareContent.timelineTitle = (TextUtils.isEmpty(title) ? url : title);
                shareContent.setTargetUrl(url);
                new ShareMenuPopupWindow(NongysWebViewActivity.this, shareContent).show();
            }
        });
        // The web view gets the application context, while this activity serves as host for native
        // actions.
        webView = new NongysWebView(PDApplication.getInstance(), this);
        innerContainer = findViewById(R.id.inner_webview);
        innerContainer.addView(webView);
    }

    public void setShareInfo(String title, String content, String url, String imageUrl) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imageUrl = bundle.getString("BUNDLE_COMMON_WEBVIEW_IMAGE", "");
            content = bundle.getString("BUNDLE_COMMON_WEBVIEW_CONTENT", "");
            title = bundle.getString("BUNDLE_COMMON_WEBVIEW_TITLE", "");
            url = bundle.getString("BUNDLE_COMMON_WEBVIEW_URL", "");
            hideTitleBar = bundle.getBoolean("BUNDLE_TITLE", false);
        }
    }

    @Subscribe
    public void baseActiviyFinish(ActivityFinishEvent event) {
        // Finishes only when the event carries this activity's own tag.
        if (this.getActivityTag().equals(event.value)) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on webView already existing after super.onCreate; otherwise this call would
        // throw.
        webView.loadUrl(url);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Detaches the web view from the layout before destroying it.
        if (innerContainer != null) {
            innerContainer.removeAllViews();
            if (webView != null) {
                webView.destroy();
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        // dispatchBackKey gets the key first. If it does not consume the key, back steps through
        // web history, and only then does default handling run; other keys go straight to super.
        if (!dispatchBackKey(keyCode, event)) {
            if (webView != null && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
            } else {
                ret = super.onKeyUp(keyCode, event);
            }
        }
        return ret;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the url field as it stands; the new intent's extras are not read here.
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        // Cookies are synced before the reload so the reloaded page sees the updated session
        // values.
        if (needReload) {
            webView.syncCookies();
            webView.reload();
        }
        super.onResume();
    }
}
