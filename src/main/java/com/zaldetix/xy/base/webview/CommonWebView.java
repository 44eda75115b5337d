/*
 * Builds a WebView that loads app-supplied cookies, turns prefixed JavaScript alert() messages
 * into native commands, shows a thin load progress bar and passes downloads to an outside viewer.
 * Subclasses supply four hooks. init wraps them in a CookieWebViewClient and a WebChromeHandler,
 * whose overrides call straight back into this view. Cookies are written once when the client is
 * built and again on each syncCookies() call.
 */
package com.zaldetix.xy.base.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.LineProgressBar;
import com.zaldetix.xy.utils.DensityUtils;

import java.util.HashMap;

/**
 * A WebView whose cookies are synchronized automatically and which shows a load progress bar.
 */
public abstract class CommonWebView extends WebView {

    private WebChromeHandler chromeClient;
    private CookieWebViewClient webViewClient;
    private LineProgressBar progressBar;

    /**
     * No XML attributes apply here. init runs inside this constructor, so subclass hooks such as
     * fillCookies first run before the subclass's own fields are initialized.
     */
    public CommonWebView(Context context, BaseActivity baseActivity) {
        super(context, null, android.R.attr.webViewStyle);
        init(baseActivity);
    }

    protected abstract String getUrlPrefix();

    protected abstract void fillCookies(HashMap<String, String> cookies);

    protected abstract boolean shouldOverrideUrl(final WebView view, final String url);

    protected abstract boolean handleJsCommand(final HashMap<String, String[]> params, final String cmd);

    private void init(BaseActivity baseActivity) {
        // set WebViewClient to synchronize cookie
        webViewClient = new CookieWebViewClient() {
            @Override
            protected void fillCookies(HashMap<String, String> cookies) {
                CommonWebView.this.fillCookies(cookies);
            }

            @Override
            protected boolean shouldOverrideUrl(WebView view, String url) {
                return CommonWebView.this.shouldOverrideUrl(view, url);
            }
        };
        setWebViewClient(webViewClient);

        // WebChromeClient is used to handle JavaScript request
        chromeClient = new WebChromeHandler(baseActivity) {

            @Override
            protected boolean handleJsCommand(HashMap<String, String[]> params, String cmd) {
                return CommonWebView.this.handleJsCommand(params, cmd);
            }

            @Override
            protected String getUrlPrefix() {
                return CommonWebView.this.getUrlPrefix();
            }

            // A value of 100 hides the bar, and any other value shows it at that percent: 40 shows
            // it at 40, then 100 hides it. progressBar is assigned later in init, before any page
            // can load.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(GONE);
                } else {
                    if (progressBar.getVisibility() == GONE) {
                        progressBar.setVisibility(VISIBLE);
                    }
                    progressBar.setPercent(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        };
        setWebChromeClient(chromeClient);

        // 增加加载进度条
        progressBar = new LineProgressBar(getContext());
        // WebView extends AbsoluteLayout, so the bar takes AbsoluteLayout params: full width, 3 dp
        // high, at content position (0,0).
        int height = DensityUtils.dpToPx(3.0F);
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0);
        addView(progressBar, lp);

        WebSettings settings = getSettings();
        settings.setSaveFormData(false);
        // JavaScript must be on for the alert() command bridge to receive anything.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Only http and https URLs go to the system ACTION_VIEW handler; null and other
                // schemes are dropped. NEW_TASK is set because the view's context need not be an
                // Activity.
                if(url != null && (url.startsWith("http://") || url.startsWith("https://"))){
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(i);
                }
            }
        });
    }

    /**
     * synchronize cookies maintained by {@link #fillCookies(java.util.HashMap)}
     */
    public void syncCookies() {
        // A non-empty map first clears every stored cookie; an empty map leaves existing cookies
        // in place.
        webViewClient.refreshCookies();
    }

    @Override
    public void destroy() {
        // The clients are detached first, so no progress or alert callback reaches this view's
        // handlers after it is destroyed.
        setWebViewClient(null);
        setWebChromeClient(null);
        super.destroy();
    }

    public final BaseActivity getBaseActivity() {
        // The value comes from the chrome client's weak reference, so it is null once the activity
        // has been collected.
        return chromeClient.getActivity();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldL, int oldT) {
        // Absolute children sit in content coordinates, so moving the bar to the scroll offset
        // keeps it at the visible top. Scrolling to (0, 450) puts it at y 450, which is the top of
        // the viewport.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldL, oldT);
    }
}
