package com.zaldetix.xy.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.user.ui.ChatActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** Private chat with a user: the conversation loads, a typed message is sent, stored and shown. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void sendsAMessageThatTheBackendStoresAndTheChatShows() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1003);
        Activity chat = AppHost.launch(AppHost.intent(ChatActivity.class).putExtra("BUNDLE_TOUID", 1001));
        List<String> texts = AppHost.texts(chat);
        assertTrue(texts.toString(), texts.contains("王哥，你家黄瓜用的什么种子？"));
        assertTrue(texts.toString(), texts.contains("老王种菜"));

        String text = "明天去你大棚看看 " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        AppHost.viewWithText(chat, "发送").performClick();
        AppHost.settle(1500);

        JSONArray chats = backend.store.table("msg_chats");
        JSONObject last = chats.getJSONObject(chats.length() - 1);
        assertEquals(text, last.getString("content"));
        assertEquals(1003, last.getInt("fromuid"));
        assertEquals(1001, last.getInt("touid"));
        assertTrue(AppHost.texts(chat).toString(), AppHost.texts(chat).contains(text));
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
    }
}
