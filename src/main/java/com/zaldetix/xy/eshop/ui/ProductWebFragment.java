/*
 * Shows a product's web page in a WebView that is created in code and added to a container from
 * the layout. The URL comes from product.url, or an empty string when no product is set.
 * setProduct reloads only once the WebView exists, and initViews loads whatever product was stored
 * before it ran. onDestroy removes the WebView from the container and destroys it.
 */
package com.zaldetix.xy.eshop.ui;

import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.eshop.model.ProductModel;
import com.zaldetix.xy.web.NongysWebView;

public class ProductWebFragment extends BaseFragment {

    private ProductModel product;
    private FrameLayout webContainer;
    private NongysWebView webView;

    /**
     * Returns an empty string instead of null when no product has been set.
     */
    private String getUrl() {
        return product == null ? "" : product.url;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_shop_detail_web;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
        // Before initViews the WebView does not exist yet; initViews then loads the product.
        if (webView != null) {
            webView.loadUrl(getUrl());
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        webContainer = findView(R.id.inner_webview);
        // The WebView is given both the application instance and the hosting activity.
        webView = new NongysWebView(PDApplication.getInstance(), getBaseActivity());
        webView.loadUrl(getUrl());

        // set web settings
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setAppCacheEnabled(true);
        // 50 * 1024 * 1024 is 52,428,800 bytes, the app cache ceiling.
        webView.getSettings().setAppCacheMaxSize(50 * 1024 * 1024);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webContainer.addView(webView);
    }



    @Override
    public void onDestroy() {
        // The WebView is detached from the container before it is destroyed; both steps are
        // skipped if initViews never ran.
        if (webContainer != null) {
            webContainer.removeAllViews();
            if (webView != null) {
                webView.destroy();
            }
        }
        super.onDestroy();
    }
}
