/*
 * Exposes methods to page JavaScript in the article screen through @JavascriptInterface. These
 * open a question, open the comment list for article mID, or share the loaded article to a chosen
 * target. The object acts only through the ArticleDetailActivity and id given at construction.
 */
package com.zaldetix.xy.web;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.zaldetix.xy.article.ui.ArticleCmtListActivity;
import com.zaldetix.xy.article.ui.ArticleDetailActivity;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.webview.WebViewUtils;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.question.ui.QuestionDetailListActivity;
import com.zaldetix.xy.share.QqShareTarget;
import com.zaldetix.xy.share.ShareContent;
import com.zaldetix.xy.share.ShareMenuPopupWindow;
import com.zaldetix.xy.share.WeChatShareTarget;
import com.zaldetix.xy.share.WeiboShareHelper;
import com.zaldetix.xy.user.request.ShareRequest;

public class WebInterface extends WebViewUtils {
    private ArticleDetailActivity articleDetailActivity;
    /**
     * Article id passed to the comment list screen.
     */
    private int mID;
    private static final String MOREEXPORT = "moreexport";
    private static final String WEIBO = "weibo";
    private static final String WEIXIN = "appmessage";
    private static final String WEIXINFRIEND = "timeline";
    private static final String QQFRIEND = "qq";
    private static final String QZONE = "qzone";
    private static final String MOREPINGLUN = "recomment";

    public WebInterface(ArticleDetailActivity articleDetailActivity, int mID) {
        this.articleDetailActivity = articleDetailActivity;
        this.mID = mID;
    }

    @JavascriptInterface
    public void linkToapp(int qustionid) {
        // Ids of zero or below are ignored.
        if (qustionid > 0) {
            Intent intent = new Intent();
            intent.setClass(articleDetailActivity, QuestionDetailListActivity.class);
            intent.putExtra("BUNDLE_QID", qustionid);
            articleDetailActivity.startActivity(intent);
        }
    }
    @JavascriptInterface
    public void recomment(String st) {
        // Only the exact string recomment opens the comment list; a null argument from JavaScript
        // would throw here.
        if (st.equals(MOREPINGLUN)) {
            Intent intent = new Intent();
            intent.setClass(articleDetailActivity, ArticleCmtListActivity.class);
            intent.putExtra("id", mID);
            articleDetailActivity.startActivity(intent);
        }

    }

    @JavascriptInterface
    public void share(final String st) {
        // Returns early when the activity is gone or closing, or before the article has loaded,
        // because the share content is built from article fields.
        if (articleDetailActivity == null || articleDetailActivity.isFinishing()) {
            return;
        }
        if (articleDetailActivity.article == null) {
            return;
        }
        // Bridge calls arrive off the main thread, so building the share content and showing any
        // UI is posted through the activity's API client handler.
        articleDetailActivity.apiClient.getHandler().postIfNotCancelled(new Runnable() {

            @Override
            public void run() {
                ShareContent shareContent = new ShareContent();
                shareContent.title = articleDetailActivity.article.title;
                shareContent.summary = "我在2131165217发现了一篇好文章,分享给您";
                shareContent.timelineTitle = shareContent.title;
                shareContent.imageUrl = articleDetailActivity.article.picUrl;
                shareContent.setTargetUrl(articleDetailActivity.getArticleUrl());
                // Both targets are created on every call, even when moreexport or another target
                // leaves them unused.
                WeChatShareTarget wechatShareHelper = new WeChatShareTarget(articleDetailActivity);
                QqShareTarget qqShareHelper = new QqShareTarget(articleDetailActivity);
                // moreexport shows the full share menu and sends nothing. Every other value,
                // including one no case matches, still shows the loading toast and sends a
                // ShareRequest with the article URL.
                if (st.equals(MOREEXPORT)) {
                    new ShareMenuPopupWindow(articleDetailActivity, shareContent).show();
                } else {
                    switch (st) {
                        case WEIXIN:
                            wechatShareHelper.share(2, shareContent, articleDetailActivity);
                            break;
                        case WEIXINFRIEND:
                            wechatShareHelper.share(3, shareContent, articleDetailActivity);
                            break;
                        case WEIBO:
                            (new WeiboShareHelper(articleDetailActivity)).share(4, shareContent, articleDetailActivity);
                            break;
                        case QQFRIEND:
                            qqShareHelper.share(0, shareContent, articleDetailActivity);
                            break;
                        case QZONE:
                            qqShareHelper.share(1, shareContent, articleDetailActivity);
                            break;
                    }
                    ShareRequest request = new ShareRequest();
                    request.addParam("url", shareContent.getTargetUrl());
                    ToastHelper.getInstance().setText("加载中，请稍后～").show();
                    articleDetailActivity.apiClient.send(request, new ApiCallback());
                }
            }
        });
    }
}
