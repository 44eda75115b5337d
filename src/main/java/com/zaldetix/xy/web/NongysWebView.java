package com.zaldetix.xy.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zaldetix.xy.article.ui.ArticleDetailActivity;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.album.AlbumActivity;
import com.zaldetix.xy.base.baidumap.LocationInfo;
import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.webview.CommonWebView;
import com.zaldetix.xy.share.ShareContent;
import com.zaldetix.xy.share.ShareMenuPopupWindow;
import com.zaldetix.xy.shop.ui.ShopDetailActivity;
import com.zaldetix.xy.shop.ui.ShopDetailEditActivity;
import com.zaldetix.xy.shop.ui.ShopInfoEditActivity;
import com.zaldetix.xy.shop.ui.ShopNearByLbsActivity;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.ui.NewUserInfoActivity;
import com.zaldetix.xy.utils.AppIdProvider;
import com.zaldetix.xy.utils.AppManager;
import com.zaldetix.xy.utils.DensityUtils;
import com.zaldetix.xy.utils.StatisticsUtils;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class NongysWebView extends CommonWebView {

    public NongysWebView(Context context, BaseActivity baseActivity) {
        super(context, baseActivity);
    }

    /**
     * The only caller, loadUrl, has already checked that parseArticleId gives a positive id for
     * this URL.
     */
    private void openArticle(String url) {
        Intent intent = new Intent();
        intent.setClass(getBaseActivity(), ArticleDetailActivity.class);
        intent.putExtra("id", ArticleDetailActivity.parseArticleId(url));
        getBaseActivity().startActivity(intent);
    }

    /**
     * Hands the URL to whatever app answers ACTION_VIEW for it; startActivity throws if no app
     * does.
     */
    private void openUrlInBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        getBaseActivity().startActivity(intent);
    }

    @Override
    protected String getUrlPrefix() {
        return "nongys://";
    }

    @Override
    protected void fillCookies(HashMap<String, String> cookieMap) {
        // Every value is stored as a string: latitude, longitude and version code are converted by
        // concatenating with an empty string, and fr is always android.
        cookieMap.put("token",UserManager.getInstance().getToken());
        cookieMap.put("nongysid",UserManager.getInstance().getNongyisId());
        cookieMap.put("aid", AppIdProvider.getAppId());
        cookieMap.put("lat", (LocationInfo.getInstance().latitude + ""));
        cookieMap.put("lon", (LocationInfo.getInstance().longitude + ""));
        cookieMap.put("ver", DensityUtils.getVersionName(PDApplication.getInstance()));
        cookieMap.put("sys", DensityUtils.getOsVersion());
        cookieMap.put("fr", "android");
        cookieMap.put("um", DensityUtils.getChannel());
        cookieMap.put("vc", "" + DensityUtils.getVersionCode(PDApplication.getInstance()));
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        // Checks run in order and the first match wins, so a jumpchrome URL goes to the browser
        // even when it is also an article URL. A false return means none of the three cases
        // applied.
        boolean isHandled = false;
        if (url.contains("jumpchrome=true")) {
            openUrlInBrowser(url);
            isHandled = true;
        } else if (getBaseActivity() instanceof ArticleDetailActivity && ArticleDetailActivity.parseArticleId(url) > 0) {
            ((ArticleDetailActivity) getBaseActivity()).onUrlChanged(url);
            isHandled = true;
        } else if (!TextUtils.isEmpty(url) && url.contains("nongys://nongys")) {
            DeepLinkRouter.route(url, getBaseActivity());
            isHandled = true;
        }
        return isHandled;
    }

    @Override
    protected boolean handleJsCommand(HashMap<String, String[]> paramsMap, String command) {

        // The outer catch of Throwable only prints the stack trace, so a bad command never escapes
        // to the caller.
        try {
            // One Intent is created up front and filled by whichever case needs it. The value
            // arrays are scratch variables reused across cases.
            String[] values, values1, values2, values3;
            Intent intent = new Intent();
            switch (command) {
                case "closeWebView":
                    getBaseActivity().finish();
                    break;

                case "gotoLoginPage":
                    // Makes NongysWebViewActivity sync cookies and reload on its next onResume, so
                    // the page receives the token set by login.
                    NongysWebViewActivity.needReload = true;
                    UserManager.getInstance().startLoginDefault();
                    break;

                case "gotoAlbum":
                    if (paramsMap.containsKey("pics")) {
                        values = paramsMap.get("pics");
                        // Each pics value serves as both source and thumbnail link; for example,
                        // two values give two PicModels, and the album opens at index 0.
                        if (values.length > 0) {
                            List<String> picList = Arrays.asList(values);
                            ArrayList<PicModel> picModels = new ArrayList<>();
                            for (int i = 0; i < picList.size(); i++) {
                                PicModel picModel = new PicModel();
                                picModel.srcLink = picList.get(i);
                                picModel.thumbLink = picModel.srcLink;
                                picModels.add(picModel);
                            }
                            intent.setClass(getBaseActivity(), AlbumActivity.class);
                            intent.putParcelableArrayListExtra("BUNDLE_PICS", picModels);
                            intent.putExtra("BUNDLE_POSITION", 0);
                            getBaseActivity().startActivity(intent);
                        }
                    }
                    break;

                case "tel":
                    if (paramsMap.containsKey("no")) {
                        values1 = paramsMap.get("no");
                        if (values1.length > 0) {
                            try {
                                StatisticsUtils.onEvent("GOOD_DETAIL_CALL_PHONE");
                                // ACTION_DIAL opens the dialer with the number filled in. On a
                                // SecurityException the user gets a toast and is taken to the app
                                // settings through AppManager.
                                intent.setAction(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + values1[0]));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getBaseActivity().startActivity(intent);
                            } catch (SecurityException e) {
                                ToastHelper.getInstance().setText("请允许2131165217APP电话权限").show();
                                AppManager.getInstance().openAppSettings(getBaseActivity());
                            }
                        }
                    }
                    break;

                case "gotoShop":
                    if (paramsMap.containsKey("sid")) {
                        values1 = paramsMap.get("sid");
                        if (values1.length > 0) {
                            // The statistics event is sent before Integer.valueOf runs, so a
                            // non-numeric sid still counts the event and is then dropped by the
                            // empty catch.
                            try {
                                StatisticsUtils.onEvent("GOOD_DETAIL_JUMP_SHOP");
                                intent.setClass(getBaseActivity(), ShopDetailActivity.class);
                                intent.putExtra("sid", Integer.valueOf(values1[0]));
                                getBaseActivity().startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;

                case "nongys/gotoMyShop":
                    intent.setClass(getBaseActivity(), ShopDetailEditActivity.class);
                    getBaseActivity().startActivity(intent);
                    break;

                case "nongys/editShopInfo":
                    intent.setClass(getBaseActivity(), ShopInfoEditActivity.class);
                    getBaseActivity().startActivity(intent);
                    break;

                case "nongys/gotoScan":
                    intent.setClass(getBaseActivity(), CaptureActivity.class);
                    // The hosting activity's tag lets a matching ActivityFinishEvent close it
                    // later, as NongysWebViewActivity.baseActiviyFinish does.
                    intent.putExtra("BUNDLE_BASEACTIVITY_TAG",getBaseActivity().getActivityTag());
                    getBaseActivity().startActivity(intent);
                    break;

                case "gotoNearByShop4Goods":
                    if (paramsMap.containsKey("gid") && paramsMap.containsKey("gtype")) {
                        values2 = paramsMap.get("gid");
                        values3 = paramsMap.get("gtype");
                        // There is no length check here: an empty gid or gtype array throws inside
                        // the try, and the command is silently ignored.
                        try {
                            intent.setClass(getBaseActivity(), ShopNearByLbsActivity.class);
                            intent.putExtra("BUNDLE_NEARBY_TYPE", "TYPE_NEARBY4GOODS");
                            intent.putExtra("BUNDLE_NEARBY_GID", Integer.valueOf(values2[0]));
                            intent.putExtra("BUNDLE_NEARBY_GTYPE", Integer.valueOf(values3[0]));
                            getBaseActivity().startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                    break;

                case "share":
                    // All four keys are required. h becomes both title and timeline title, t the
                    // summary, p the image and url the target.
                    if (paramsMap.containsKey("url") && paramsMap.containsKey("h")
                            && paramsMap.containsKey("t") && paramsMap.containsKey("p")) {
                        values1 = paramsMap.get("url");
                        values2 = paramsMap.get("h");
                        values3 = paramsMap.get("t");
                        String[] values4 = paramsMap.get("p");
                        try {
                            ShareContent content = new ShareContent();
                            content.imageUrl = values4[0];
                            content.title = values2[0];
                            content.summary = values3[0];
                            content.timelineTitle = values2[0];
                            content.setTargetUrl(values1[0]);
                            new ShareMenuPopupWindow(getBaseActivity(), content).show();
                        } catch (Exception e) {
                        }
                    }
                    break;
                // Only stores the values for the activity's own share button and shows nothing;
                // hosts other than NongysWebViewActivity ignore the command. An empty array here
                // is caught by the outer Throwable handler.
                case "nongys/setShare":
                    if (paramsMap.containsKey("url") && paramsMap.containsKey("h")
                            && paramsMap.containsKey("t") && paramsMap.containsKey("p")) {
                        values1 = paramsMap.get("url");
                        values2 = paramsMap.get("h");
                        values3 = paramsMap.get("t");
                        String[] values4 = paramsMap.get("p");
                        if (getBaseActivity() instanceof NongysWebViewActivity) {
                            NongysWebViewActivity activity = (NongysWebViewActivity) getBaseActivity();
                            activity.setShareInfo(values2[0], values3[0], values1[0], values4[0]);
                        }
                    }
                    break;
                case "nongys/u":
                    if (paramsMap.containsKey("id")) {
                        values = paramsMap.get("id");
                        if (values.length > 0) {
                            try {
                                intent.setClass(getBaseActivity(), NewUserInfoActivity.class);
                                // The user id must parse as an integer; otherwise the empty catch
                                // drops the command.
                                intent.putExtra("BUNDLE_UID", Integer.valueOf(values[0]));
                                getBaseActivity().startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;

                case "nongys/setTitle":
                    if (paramsMap.containsKey("title")) {
                        values = paramsMap.get("title");
                        // show and showShare are optional. When a key is missing, get returns null
                        // and indexing it throws, so the catch blocks apply the defaults: empty
                        // title, visible title, share button shown.
                        values1 = paramsMap.get("show");
                        values2 = paramsMap.get("showShare");
                        try {
                            getBaseActivity().getTitleBar().setTitle(values[0]);
                        } catch (Exception e) {
                            getBaseActivity().getTitleBar().setTitle("");
                        }
                        try {
                            // Only a show value equal to true, in any case, keeps the title
                            // visible; any other present value hides it.
                            getBaseActivity().getTitleBar().setTitleVisible(Boolean.valueOf("true".equalsIgnoreCase(values1[0])));
                        } catch (Exception e) {
                            getBaseActivity().getTitleBar().setTitleVisible(true);
                        }
                        try {
                            if("true".equalsIgnoreCase(values2[0])){
                                getBaseActivity().getTitleBar().showSubmitButton();
                            }else{
                                getBaseActivity().getTitleBar().hideSubmitButton();
                            }
                        } catch (Exception e) {
                            getBaseActivity().getTitleBar().showSubmitButton();
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Always reports the command as handled, even unknown ones that reach default or ones that
        // failed.
        return true;
    }

    @Override
    public void loadUrl(String url) {
        // A jumpchrome URL replaces this screen: the browser opens and the hosting activity
        // finishes without loading anything.
        if (url.contains("jumpchrome=true")) {
            openUrlInBrowser(url);
            getBaseActivity().finish();
        } else {
            // Outside the article screen, an article URL opens a native ArticleDetailActivity and
            // this activity closes. Inside it, the URL loads normally.
            if (!(getBaseActivity() instanceof ArticleDetailActivity)) {
                int id = ArticleDetailActivity.parseArticleId(url);
                if (id > 0) {
                    openArticle(url);
                    getBaseActivity().finish();
                    return;
                }
            }
            super.loadUrl(url);
        }
    }
}
