/*
 * Shows a help page in a web view whose address comes from the intent. It also has a title bar and
 * a tappable area that opens a call popup for the service line. initData reads the url, initView
 * builds the views and loads the page, and onDestroy detaches and destroys the web view.
 */
package com.zaldetix.xy.eshop.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.dialog.CallPopupWindow;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.web.NongysWebView;

/**
 * <P>Description:金币规则</P>
 */
public class GoldRuleActivity extends BaseActivity {

    /**
     * Stays empty when the intent has no extras or no BUNDLE_ESHOP string.
     */
    private String url = "";
    private FrameLayout rootFrame;
    private View ruleLayout;

    private NongysWebView webView;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_gold_rule);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setTitle("帮助须知");
        titleBar.showBackButton();
        rootFrame = findViewById(R.id.gold_rule_frame);
        ruleLayout = findViewById(R.id.rule_layout_view);
        ruleLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                new CallPopupWindow(GoldRuleActivity.this,"0000-12345678", "0000-12345678", "是否拨打免费客服热线阐述您的问题").show();
            }
        });

        /**WebView处理*/
        webView = new NongysWebView(PDApplication.getInstance(), this);
        // url is already set because initData is expected to run before initView; an empty url
        // loads nothing useful.
        webView.loadUrl(url);
        WebSettings ws = webView.getSettings();
        // JavaScript is on and scripts may open windows without a user gesture, so the loaded page
        // can run its own scripts.
        ws.setJavaScriptEnabled(true);//启用JS脚本
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setAppCacheEnabled(true);
        // App cache limit of 1024 * 1024 * 50 = 52,428,800 bytes, i.e. 50 MB.
        ws.setAppCacheMaxSize(1024 * 1024 * 50);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        rootFrame.addView(webView);

    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            url = bundle.getString("BUNDLE_ESHOP","");
        }
        super.initData();
    }

    @Override
    public void onDestroy() {
        // The web view is removed from its parent before destroy. Destruction is skipped entirely
        // if rootFrame was never bound.
        if (rootFrame != null) {
            rootFrame.removeAllViews();
            if (webView!=null){
            webView.destroy();
            }
        }
        super.onDestroy();
    }
}
