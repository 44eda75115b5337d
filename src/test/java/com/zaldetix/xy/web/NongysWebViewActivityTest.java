package com.zaldetix.xy.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.ui.PushActivity;
import com.zaldetix.xy.base.ui.WelcomeActivity;
import com.zaldetix.xy.question.ui.QuestionDetailListActivity;
import com.zaldetix.xy.shop.ui.ShopDetailActivity;
import com.zaldetix.xy.user.ui.NewUserInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The in-app H5 page: a web push opens it on its URL; the page's nongys:// commands (sent as the
 * page sends them: an alert, or a link it loads) do their work. Deep links open through PushActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class NongysWebViewActivityTest {

    /** What the page's alert("nongys://...") hands the app: the WebChromeClient's onJsAlert. */
    private static void pageSends(WebView web, String pageUrl, String command) throws Exception {
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = java.lang.reflect.Proxy.newProxyInstance(receiverType.getClassLoader(),
                new Class<?>[] {receiverType}, (proxy, method, args) -> null);
        JsResult result = ReflectionHelpers.callConstructor(JsResult.class,
                ReflectionHelpers.ClassParameter.from(receiverType, receiver));
        AppHost.settle(200); // the page's commands are throttled like taps
        shadowOf(web).getWebChromeClient().onJsAlert(web, pageUrl, command, result);
    }

    @Test
    public void webPushOpensThePageWhoseCommandsDoTheirWork() throws Exception {
        AppHost.boot();
        PDApplication.getInstance().markInitialized(); // the app runs
        String page = "http://app.example/h5/activity/spring";
        assertTrue(PushAgent.deliver(new UMessage(new JSONObject()
                .put("body", new JSONObject().put("title", "春耕活动").put("text", "点开看看"))
                .put("extra", new JSONObject().put("mt", "15").put("opentype", "1").put("h5url", page)))));
        AppHost.settle(500);
        NotificationManager nm = (NotificationManager) PDApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification((15 << 24) + "点开看看".length());
        assertNotNull(shadowOf(nm).getAllNotifications().toString(), n);
        Activity shown = AppHost.launch(shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(String.valueOf(shown), shown instanceof NongysWebViewActivity);
        WebView web = (WebView) ((ViewGroup) shown.findViewById(R.id.inner_webview)).getChildAt(0);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        pageSends(web, page, "nongys://nongys/setTitle?title=春耕好物&show=true&showShare=false");
        assertTrue(AppHost.texts(shown).toString(), AppHost.texts(shown).contains("春耕好物"));

        pageSends(web, page, "nongys://gotoShop?sid=5");
        Intent shop = shadowOf(shown).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(5, shop.getIntExtra("sid", 0));

        // a link the page loads: the app's own detail screens by deep link
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nongys://nongys/u?id=1002"));
        Intent user = shadowOf(shown).getNextStartedActivity();
        assertEquals(NewUserInfoActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(1002, user.getIntExtra("BUNDLE_UID", 0));

        pageSends(web, page, "nongys://closeWebView");
        assertTrue(shown.isFinishing());
    }

    @Test
    public void deepLinkOpensTheQuestionThroughPushActivity() throws Exception {
        AppHost.boot();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("nongys://nongys/q?id=2"));
        link.setPackage(PDApplication.getInstance().getPackageName());
        assertEquals(PushActivity.class.getName(),
                link.resolveActivity(PDApplication.getInstance().getPackageManager()).getClassName());
        link.setClassName(PDApplication.getInstance(), PushActivity.class.getName());
        // the app is not running: PushActivity goes through WelcomeActivity, which opens home and
        // then the link's screen on it
        Activity push = Robolectric.buildActivity(PushActivity.class, link).setup().get();
        Activity welcome = AppHost.followNext(push);
        assertTrue(String.valueOf(welcome), welcome instanceof WelcomeActivity);
        AppHost.settle(1500);
        Activity shown = AppHost.followNext(welcome);
        AppHost.settle(1500);
        assertTrue(String.valueOf(shown), shown instanceof QuestionDetailListActivity);
        assertEquals(2, shown.getIntent().getIntExtra("BUNDLE_QID", 0));
        assertTrue(AppHost.texts(shown).toString(), AppHost.texts(shown).contains("苹果树开花期遇到降温，怎么防冻？"));
    }
}
