package com.zaldetix.xy.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zaldetix.xy.article.ui.ArticleDetailActivity;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.question.ui.QuestionDetailListActivity;
import com.zaldetix.xy.shop.ui.ShopDetailActivity;
import com.zaldetix.xy.user.ui.NewUserInfoActivity;
import com.zaldetix.xy.utils.UrlParser;

import java.util.HashMap;

public class DeepLinkRouter {

    /**
     * Returns null unless i is a VIEW intent with data whose path is exactly one of the four
     * handled ones and whose id parses; the caller has to start the result. getQueryParameter
     * yields null for a missing id, and parseInt(null) then throws, which lands in the catch like
     * any other bad value.
     */
    public static Intent resolveViewIntent(Intent i, Context context) {
        Intent intent = null;
        if (i != null && i.getData() != null && i.getAction().equals("android.intent.action.VIEW")) {
            Uri data = i.getData();
            String path = data.getPath();
            if ("/q".equals(path)) {
                try {
                    // The intent is created before the id is parsed, so a bad id resets it to
                    // null in the catch below.
                    intent = new Intent();
                    intent.putExtra("BUNDLE_QID",
                            Integer.parseInt(data.getQueryParameter("id")));
                    intent.setClass(context, QuestionDetailListActivity.class);


                } catch (Throwable ignore) {
                    intent = null;
                    ToastHelper.getInstance().setText("参数异常！").show();
                }
            } else if ("/s".equals(path)) {
                try {
                    intent = new Intent();
                    intent.putExtra("sid",
                            Integer.parseInt(data.getQueryParameter("id")));
                    intent.setClass(context, ShopDetailActivity.class);


                } catch (Throwable ignore) {
                    intent = null;
                    ToastHelper.getInstance().setText("参数异常！").show();
                }
            } else if ("/u".equals(path)) {
                try {
                    intent = new Intent();
                    intent.putExtra("BUNDLE_UID",
                            Integer.parseInt(data.getQueryParameter("id")));
                    intent.setClass(context, NewUserInfoActivity.class);


                } catch (Throwable ignore) {
                    intent = null;
                    ToastHelper.getInstance().setText("参数异常！").show();
                }
            } else if ("/a".equals(path)) {
                try {
                    intent = new Intent();
                    intent.putExtra("id",
                            Integer.parseInt(data.getQueryParameter("id")));
                    intent.setClass(context, ArticleDetailActivity.class);


                } catch (Throwable ignore) {
                    intent = null;
                    ToastHelper.getInstance().setText("参数异常！").show();
                }
            }
        }
        return intent;
    }

    public static void route(String url, Context mContext) {
        if (!TextUtils.isEmpty(url) && url.contains("nongys://nongys")) {
            int idx = url.indexOf("?");
            String path;
            HashMap<String, String[]> map = new HashMap<String, String[]>();
            if (idx > 0) {
                path = url.substring(0, idx).replace("nongys://nongys", "");
                try {
                    // If parsing throws, the error is swallowed and routing goes on with whatever
                    // the map holds; when it has no "id" entry, map.get returns null and the
                    // branch below falls into its catch and shows the toast.
                    UrlParser.parseQuery(map, url.substring(idx + 1), "UTF-8");
                } catch (Exception e) {
                }
            } else {
                // Without a query the map stays empty, so every known path then ends in the toast.
                path = url.replace("nongys://nongys", "");
            }
            if ("/q".equals(path)) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("BUNDLE_QID",
                            Integer.parseInt(map.get("id")[0]));
                    intent.setClass(mContext, QuestionDetailListActivity.class);
                    mContext.startActivity(intent);
                } catch (Throwable ignore) {
                    ToastHelper.getInstance().setText("参数异常！").show();
                }
            } else if ("/s".equals(path)) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("sid",
                            Integer.parseInt(map.get("id")[0]));
                    intent.setClass(mContext, ShopDetailActivity.class);
                    mContext.startActivity(intent);
                } catch (Throwable ignore) {
                    ToastHelper.getInstance().setText("参数异常！").show();
                }
            } else if ("/u".equals(path)) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("BUNDLE_UID",
                            Integer.parseInt(map.get("id")[0]));
                    intent.setClass(mContext, NewUserInfoActivity.class);
                    mContext.startActivity(intent);
                } catch (Throwable ignore) {
                    ToastHelper.getInstance().setText("参数异常！").show();
                }
            } else if ("/a".equals(path)) {
                try {
                    int id = Integer.parseInt(map.get("id")[0]);
                    // When already inside an article screen, the id is handed to that activity
                    // rather than stacking a new one on top.
                    if (mContext instanceof ArticleDetailActivity) {
                        ((ArticleDetailActivity) mContext).setArticleId(id);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("id", id);
                        intent.setClass(mContext, ArticleDetailActivity.class);
                        mContext.startActivity(intent);
                    }
                } catch (Throwable ignore) {
                    ToastHelper.getInstance().setText("参数异常！").show();
                }
            }
        }
    }
}
