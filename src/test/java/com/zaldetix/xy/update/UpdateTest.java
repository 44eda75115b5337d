package com.zaldetix.xy.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.SharedPrefs;
import com.zaldetix.xy.base.StoragePaths;
import com.zaldetix.xy.base.ui.WelcomeActivity;
import com.zaldetix.xy.main.ui.MainActivity;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.web.NongysWebViewActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import standin.Backend;

/** A newer version: the prompt downloads and installs it. The start-up page: saved, then shown. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /** The shown window view (popups included) whose text is the given one, or null. */
    private static View inWindows(String text) {
        WindowManager wm = (WindowManager) PDApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            View v = find(root, text);
            if (v != null) return v;
        }
        return null;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject app = (JSONObject) backend.store.value("app");
        String ver = app.getString("ver");
        app.put("ver", "" + (Integer.parseInt(ver) + 1));
        // One JVM runs every test, while StoragePaths and FileProvider each fix the external
        // storage root at their first use: this test's device storage is the root StoragePaths took.
        ShadowEnvironment.setExternalStorageDirectory(new File(StoragePaths.getExternalCachePath()).getParentFile().toPath());
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        try {
            Activity main = AppHost.launch(AppHost.intent(WelcomeActivity.class));
            assertTrue(main instanceof MainActivity);
            View ok = inWindows("立即更新");
            assertNotNull("no update prompt", ok);
            ok.performClick();
            final Intent[] install = new Intent[1];
            AppHost.settleUntil(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null, 5000);
            assertNotNull("no install", install[0]);
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertEquals("com.zaldetix.xy.fileprovider", install[0].getData().getAuthority());
            assertTrue(backend.seen.contains("download.example/app.apk"));
        } finally {
            app.put("ver", ver);
            UserManager.getInstance().setAppVer(Integer.parseInt(ver));
        }
    }

    @Test
    public void startupPageFromTheEntranceShowsOnTheNextStartAndOpensItsPage() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject app = (JSONObject) backend.store.value("app");
        long now = System.currentTimeMillis() / 1000;
        app.put("nextStartUp", new JSONObject().put("pic", "http://static.example/startup/page.png")
                .put("st", now - 60).put("et", now + 3600).put("type", 1).put("url", "http://h5.example/promo/spring"));
        try {
            AppHost.launch(AppHost.intent(WelcomeActivity.class));
            assertTrue(AppHost.settleUntil(() -> StartupManager.loadStartup().isValid(), 5000));
            app.remove("nextStartUp");
            // the next start shows the saved page; a tap opens home and the page's web page on it
            Activity welcome = org.robolectric.Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            View image = welcome.findViewById(R.id.startup_image);
            assertEquals(View.VISIBLE, image.getVisibility());
            image.performClick();
            Intent web = shadowOf(welcome).getNextStartedActivity();
            assertEquals(NongysWebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("http://h5.example/promo/spring", web.getStringExtra("BUNDLE_COMMON_WEBVIEW_URL"));
            assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // the saved page would show on every later start of this JVM's tests
            app.remove("nextStartUp");
            SharedPrefs.getInstance().putString("KEY_APP_NEXT_STARTUP", "");
        }
    }
}
