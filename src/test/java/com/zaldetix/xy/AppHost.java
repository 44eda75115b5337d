package com.zaldetix.xy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.zaldetix.xy.base.ui.WelcomeActivity;
import com.zaldetix.xy.user.UserManager;

import standin.Backend;

/**
 * The host's part for the start example and the tests: the stand-in backend, what a device has,
 * launching an activity and following the activities it starts, running the main looper while
 * the network answers, and reading what the screen shows.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the stand-in backend and gives the device its ANDROID_ID (Robolectric has none). */
    public static Backend boot() throws Exception {
        Backend backend = Backend.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a1d5e0000000001");
        // A device starts each app process anew: WeChatHelper's IWXAPI, kept in a static, would
        // otherwise hold an earlier test's application and start WeChat's answers there.
        java.lang.reflect.Field api = com.zaldetix.xy.wxapi.WeChatHelper.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(null, null);
        return backend;
    }

    /** What a test does while the server is down. */
    public interface Step {
        void run() throws Exception;
    }

    /** Runs the step while the backend answers every request with an error, as a server that is down does. */
    @SuppressWarnings("unchecked")
    public static void offline(Backend backend, Step step) throws Exception {
        java.lang.reflect.Field field = Backend.class.getDeclaredField("handlers");
        field.setAccessible(true);
        Map<String, Backend.Handler> handlers = (Map<String, Backend.Handler>) field.get(backend);
        Map<String, Backend.Handler> up = new HashMap<>(handlers);
        handlers.clear();
        try {
            step.run();
        } finally {
            handlers.putAll(up);
        }
    }

    /**
     * Signs the seed user in as the app keeps a sign-in: a session token that the backend knows,
     * and the user's info written as the entrance answer writes it. Answers the user's JSON.
     */
    public static JSONObject login(Backend backend, int uid) throws Exception {
        JSONObject user = backend.store.find("users", "id", uid);
        if (user == null) throw new AssertionError("no seed user " + uid);
        String token = "session-" + uid + "-" + UUID.randomUUID();
        backend.store.table("sessions").put(new JSONObject().put("token", token).put("uid", uid));
        UserManager.getInstance().setToken(token);
        UserManager.getInstance().writeUserInfo(new JSONObject().put("userinfo", user).toString());
        return user;
    }

    /** An intent for one of the app's activities. */
    public static Intent intent(Class<? extends Activity> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** Starts the intent's activity, follows what it starts until one stays, and lets it load. */
    public static Activity launch(Intent intent) throws Exception {
        Activity activity = create(intent);
        for (int hops = 0; hops < 10; hops++) {
            settle(2000);
            Activity next = followNext(activity);
            if (next == null) break;
            activity = next;
        }
        settle(2000);
        return activity;
    }

    /** Starts the app, opens the 我 tab and taps one of its rows; answers the screen that the row opens. */
    public static Activity openMineRow(String row) throws Exception {
        Activity main = launch(intent(WelcomeActivity.class));
        tap(main, "我");
        settle(1000);
        tap(main, row);
        Activity next = followNext(main);
        settle(2000);
        return next;
    }

    /** Creates the activity that the given one started last, or null when it started none. */
    public static Activity followNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return null;
        return create(next);
    }

    private static Activity create(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("-> " + cls.getName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper (delayed posts included) while answers come in from the network. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The texts of the views that show on the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View child = g.getChildAt(i);
                // a pager shows only the page that stands where it has scrolled to
                if (g instanceof ViewPager && child.getLeft() != g.getScrollX()) continue;
                collect(child, out);
            }
        }
    }

    /** The shown view whose text is the given one; fails when there is none. */
    public static View viewWithText(Activity activity, String text) {
        texts(activity);
        View v = find(activity.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no view shows \"" + text + "\" in " + texts(activity));
        return v;
    }

    private static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the shown text as a finger would: the nearest view holding it that handles clicks. */
    public static void tap(Activity activity, String text) {
        View v = viewWithText(activity, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** Runs the main looper until the condition holds (checked every 100 ms), at most maxMillis. */
    public static boolean settleUntil(java.util.function.BooleanSupplier done, long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            settle(100);
        }
        return true;
    }
    /** The first shown view with the id (findViewById also answers hidden ones). */
    public static View shownView(Activity activity, int id) {
        texts(activity);
        View v = shownView(activity.getWindow().getDecorView(), id);
        if (v == null) throw new AssertionError("no shown view with id " + id);
        return v;
    }

    private static View shownView(View v, int id) {
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = shownView(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Hands the broadcasts sent so far with the action to the receivers that the activity
     * registered, with the activity as their context, as Android does (Robolectric hands them the
     * activity's base context, so a receiver's "context instanceof SomeActivity" never holds).
     */
    public static void deliverBroadcasts(Activity activity, String action) {
        org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent sent : app.getBroadcastIntents()) {
            if (!action.equals(sent.getAction())) continue;
            for (org.robolectric.shadows.ShadowApplication.Wrapper w : app.getRegisteredReceivers()) {
                if (w.context == activity.getBaseContext() && w.intentFilter.hasAction(action)) {
                    w.broadcastReceiver.onReceive(activity, sent);
                }
            }
        }
    }

    /**
     * Starts the intent's activity on its own (what it starts is not followed) and runs the looper
     * until it shows the text, at most maxMillis; fails when it does not.
     */
    public static Activity openShowing(Intent intent, String text, long maxMillis) throws Exception {
        Activity activity = create(intent);
        if (!settleUntil(() -> texts(activity).contains(text), maxMillis)) {
            throw new AssertionError("\"" + text + "\" not shown in " + texts(activity));
        }
        return activity;
    }
}
