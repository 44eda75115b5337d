/*
 * Uses JavaScript alert() as a command channel. The alert is parsed into a command name and query
 * parameters and passed to handleJsCommand instead of being shown when its message starts with the
 * getUrlPrefix value, it comes from an app.example page and the activity is still running. Every
 * other alert gets the default WebChromeClient handling.
 */
package com.zaldetix.xy.base.webview;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.UrlParser;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

/**
 * A WebChromeHandler used to handle JavaScript requests passed through alert().
 */
abstract class WebChromeHandler extends WebChromeClient {
    /**
     * The reference is weak, so the handler does not keep the activity alive, and getActivity
     * returns null after the activity is collected.
     */
    private WeakReference<BaseActivity> activityRef;

    public WebChromeHandler(BaseActivity baseActivity) {
        activityRef = new WeakReference<>(baseActivity);
    }

    protected abstract boolean handleJsCommand(final HashMap<String, String[]> params, final String cmd);

    protected abstract String getUrlPrefix();

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        final boolean rtnvalue;
        // If any check fails, the alert gets default handling; this includes the case where
        // ClickUtils.isFastClick() reports true.
        if (ClickUtils.isFastClick() || TextUtils.isEmpty(message) || !isAppPage(url) ||
            !message.startsWith(getUrlPrefix()) || getActivity() == null || getActivity().isFinishing()) {
            rtnvalue = super.onJsAlert(view, url, message, result);
        } else {
            HashMap<String, String[]> params = new HashMap<>();
            String cmd = parseUrl(message, params);
            if (TextUtils.isEmpty(cmd)) {
                rtnvalue = super.onJsAlert(view, url, message, result);
            } else {
                // Cancelling finishes the pending alert, so the page's script resumes without a
                // dialog.
                result.cancel();
                rtnvalue = handleJsCommand(params, cmd);
            }
        }
        return rtnvalue;
    }

    private String parseUrl(final String url, final HashMap<String, String[]> params) {
        String rtnValue;
        // With prefix p, the message p + "share?id=3" gives the command "share" and the query
        // "id=3". Without a '?', the whole message minus p is the command. replace removes every
        // occurrence of p, not only the leading one. Query errors are swallowed, which leaves
        // params as far as they were filled.
        int i = url.indexOf("?");
        if (i > 0) {
            rtnValue = url.substring(0, i).replace(getUrlPrefix(), "");
            try {
                UrlParser.parseQuery(params, url.substring(i + 1), "UTF-8");
            } catch (Exception ignored) {
            }
        } else {
            rtnValue = url.replace(getUrlPrefix(), "");
        }
        return rtnValue;
    }

    public final BaseActivity getActivity() {
        return activityRef.get();
    }

    private static boolean isAppPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // Lower-casing with Locale.US avoids locale-specific rules. The host must be app.example
        // itself or end in .app.example, so sub.app.example passes and myapp.example does not.
        host = host.toLowerCase(Locale.US);
        return host.equals("app.example") || host.endsWith(".app.example");
    }
}
