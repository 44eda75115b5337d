package com.zaldetix.xy.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.WelcomeActivity;
import com.zaldetix.xy.main.ui.MainActivity;
import com.zaldetix.xy.msg.ui.MsgListActivity;
import com.zaldetix.xy.question.ui.CommentListActivity;
import com.zaldetix.xy.user.ui.ChatActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** The message centre: opened from the home chat-menu icon, its tabs, and its rows' targets. */
@RunWith(RobolectricTestRunner.class)
public class MsgListActivityTest {

    @Test
    public void chatMenuOpensMessageCentreWithTheUsersReplies() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1001);
        String text = "老王，你的回答被采纳了 " + System.nanoTime();
        backend.store.table("msg_messages").put(new JSONObject().put("id", backend.store.nextId("msg_messages", "id"))
                .put("uid", 1001).put("cate", 1).put("type", 100).put("typetitle", "采纳").put("content", text)
                .put("ctime", System.currentTimeMillis() / 1000).put("exid1", 3));
        Activity main = AppHost.launch(AppHost.intent(WelcomeActivity.class));
        assertTrue(main instanceof MainActivity);
        main.findViewById(R.id.chat_menu).performClick();
        Activity msgs = AppHost.followNext(main);
        assertTrue(String.valueOf(msgs), msgs instanceof MsgListActivity);
        AppHost.settle(1500);
        List<String> texts = AppHost.texts(msgs);
        assertTrue(texts.toString(), texts.contains(text));
        assertTrue(texts.toString(), texts.contains("李专家评论了你的回答：用多菌灵试试"));
    }

    @Test
    public void tabsShowNoticesAndChatsAndRowsOpenTheirScreens() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1001);
        Activity msgs = AppHost.launch(AppHost.intent(MsgListActivity.class));
        // a comment row opens the comments of its answer
        tap(AppHost.viewWithText(msgs, "李专家评论了你的回答：用多菌灵试试"));
        Intent next = shadowOf(msgs).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("BUNDLE_RID", 0));
        assertEquals(1002, next.getIntExtra("BUNDLE_RUID", 0));

        AppHost.viewWithText(msgs, "通知").performClick();
        AppHost.settle(1000);
        List<String> texts = AppHost.texts(msgs);
        assertTrue(texts.toString(), texts.contains("春耕备肥指南"));
        assertTrue(texts.toString(), !texts.contains("李专家评论了你的回答：用多菌灵试试"));

        AppHost.viewWithText(msgs, "私信").performClick();
        AppHost.settle(1000);
        tap(AppHost.viewWithText(msgs, "果园小张"));
        Activity chat = AppHost.followNext(msgs);
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
        AppHost.settle(1000);
        assertTrue(AppHost.texts(chat).toString(), AppHost.texts(chat).contains("津优35，抗病好"));
    }

    /** Taps the view or the nearest parent that takes taps, as a finger on that row would. */
    private static void tap(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }
}
