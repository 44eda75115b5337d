/*
 * Writes the cookie map from the abstract fillCookies hook into the WebView CookieManager, and
 * sends URL-loading decisions to the abstract shouldOverrideUrl hook. The constructor already runs
 * one refresh, so fillCookies is called before any subclass constructor body runs.
 */
package com.zaldetix.xy.base.webview;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldetix.xy.base.PDApplication;

import java.util.HashMap;
import java.util.Iterator;

abstract class CookieWebViewClient extends WebViewClient {

    public CookieWebViewClient() {
        refreshCookies();
    }

    /**
     * 将一组Cookie写入WebView的CookieManager并同步
     *
     * @param cookies 一组定制的Cookie
     */
    private void setCookies(HashMap<String, String> cookies) {
        // createInstance must come before CookieSyncManager.getInstance below, which throws if no
        // instance exists.
        CookieSyncManager.createInstance(PDApplication.getInstance());
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookies != null && cookies.size() > 0) {
            Iterator<String> iterator = cookies.keySet().iterator();
            String key;
            // This runs only for a non-empty map: every stored cookie for every domain is removed,
            // then each entry is set as key=value on the .app.example domain. A null or empty map
            // skips this and only syncs.
            cookieManager.removeAllCookie();
            while (iterator.hasNext()) {
                key = iterator.next();
                cookieManager.setCookie(".app.example", key + "=" + cookies.get(key));
            }
        }
        CookieSyncManager.getInstance().sync();
    }

    public void refreshCookies() {
        HashMap<String, String> cookies = new HashMap<>();
        fillCookies(cookies);
        setCookies(cookies);
    }

    protected abstract void fillCookies(HashMap<String, String> cookies);

    protected abstract boolean shouldOverrideUrl(final WebView view, final String url);

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return shouldOverrideUrl(view, url);
    }
}
