/*
 * Declares an empty public class with no fields or methods.
 */
package com.zaldetix.xy.base.webview;

public class WebViewUtils {
}
