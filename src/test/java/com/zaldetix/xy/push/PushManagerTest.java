package com.zaldetix.xy.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.ui.PushActivity;
import com.zaldetix.xy.base.ui.WelcomeActivity;
import com.zaldetix.xy.main.ui.MainActivity;
import com.zaldetix.xy.push.ui.PushWindowController;
import com.zaldetix.xy.question.ui.SpQuestionChatActivity;
import com.zaldetix.xy.store.agricultural.ui.AgriculturalMainActivity;
import com.zaldetix.xy.user.ui.ChatActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.Backend;

/** A push arrives: the notification it raises opens the right screen through PushActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    private static void push(String title, String text, JSONObject extra) throws Exception {
        assertTrue(PushAgent.deliver(new UMessage(new JSONObject()
                .put("body", new JSONObject().put("title", title).put("text", text)).put("extra", extra))));
        AppHost.settle(500);
    }

    @Test
    public void chatPushNotificationOpensTheChatWithTheSender() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1001);
        PDApplication.getInstance().markInitialized(); // the app runs
        String text = "王哥，下午来拿苗 " + System.nanoTime();
        backend.store.table("msg_chats").put(new JSONObject().put("id", backend.store.nextId("msg_chats", "id"))
                .put("fromuid", 1003).put("touid", 1001).put("content", text).put("sendtime", System.currentTimeMillis() / 1000));
        push("果园小张", text, new JSONObject().put("mt", "20").put("fromuid", "1003"));

        NotificationManager nm = (NotificationManager) PDApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification((20 << 24) + 1003);
        assertNotNull(shadowOf(nm).getAllNotifications().toString(), n);
        assertEquals(text, shadowOf(n).getContentText().toString());
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PushActivity.class.getName(), tapped.getComponent().getClassName());
        Activity chat = AppHost.launch(tapped);
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
        assertTrue(AppHost.texts(chat).toString(), AppHost.texts(chat).contains(text));
    }

    @Test
    public void storePushToASellerOpensTheSellerConsole() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1001);
        PDApplication.getInstance().markInitialized(); // the app runs
        String text = "您有一笔新订单 " + System.nanoTime();
        push("新订单", text, new JSONObject().put("mt", "26").put("tdrole", "2"));

        NotificationManager nm = (NotificationManager) PDApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = null;
        for (Notification each : shadowOf(nm).getAllNotifications()) {
            if (text.equals(String.valueOf(shadowOf(each).getContentText()))) n = each;
        }
        assertNotNull(shadowOf(nm).getAllNotifications().toString(), n);
        assertEquals(n, shadowOf(nm).getNotification((26 << 24) + 2));
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PushActivity.class.getName(), tapped.getComponent().getClassName());
        Intent target = tapped.getParcelableExtra("BUNDLE_PUSH_INTENT");
        assertEquals(AgriculturalMainActivity.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void expertChatPushShowsTheFloatingBarThatOpensTheChat() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1001);
        Activity main = AppHost.launch(AppHost.intent(WelcomeActivity.class));
        assertTrue(main instanceof MainActivity);
        push("专家已接单", "李专家开始为您解答", new JSONObject().put("mt", "16").put("pqid", "77").put("chatstate", "12"));
        AppHost.deliverBroadcasts(main, "PUSH_SPCHAT_ACTION");

        try {
            barOpensTheChat();
        } finally {
            // the bar is the process's; it must not outlive this test's windows
            PushWindowController.getInstance().hideFlowBar();
            AppHost.settle(100);
        }
    }

    private static void barOpensTheChat() {
        WindowManager wm = (WindowManager) PDApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        View bar = null;
        StringBuilder seen = new StringBuilder();
        for (View v : windows) {
            View t = v.findViewById(R.id.text);
            if (t instanceof TextView) {
                seen.append(((TextView) t).getText()).append(';');
                if ("会话中...".contentEquals(((TextView) t).getText())) bar = v;
            }
        }
        assertNotNull(seen.toString(), bar);
        bar.performClick();
        Intent open = shadowOf(PDApplication.getInstance()).getNextStartedActivity();
        assertEquals(PushActivity.class.getName(), open.getComponent().getClassName());
        Intent target = open.getParcelableExtra("BUNDLE_PUSH_INTENT");
        assertEquals(SpQuestionChatActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(77, target.getIntExtra("BUNDLE_QID", 0));
    }
}
