package com.zaldetix.xy.question.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** The follow-up chat between asker and replier, and the replier's saved snippets. */
@RunWith(RobolectricTestRunner.class)
public class ChatListActivityTest {

    private int firstNew;

    @Before
    public void noteTheStore() throws Exception {
        firstNew = AppHost.boot().store.nextId("questions", "qid");
    }

    @After
    public void dropTheQuestionsAdded() throws Exception {
        QuestionDetailListActivityTest.dropQuestionsFrom(firstNew);
    }

    /** A question of 1001 answered by 1002, with the answer as the chat's first message. */
    private static int answered(Backend backend, String content) throws Exception {
        int qid = QuestionDetailListActivityTest.question(backend, 1001, 1002, content);
        JSONObject reply = backend.store.find("qa_replies", "qid", qid);
        backend.store.table("qa_chats").put(new JSONObject().put("id", backend.store.nextId("qa_chats", "id"))
                .put("qid", qid).put("ruid", 1002).put("rid", reply.getInt("id")).put("uid", 1002)
                .put("content", reply.getString("content")).put("sendtime", reply.getLong("replytime")));
        return qid;
    }

    private static Activity chat(int qid) throws Exception {
        Intent intent = AppHost.intent(ChatListActivity.class).putExtra("BUNDLE_QID", qid).putExtra("BUNDLE_RUID", 1002);
        return AppHost.launch(intent);
    }

    @Test
    public void askerAsksAFollowUp() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1001);
        int qid = answered(backend, "西瓜裂果");

        Activity chat = chat(qid);
        List<String> texts = AppHost.texts(chat);
        assertTrue(texts.toString(), texts.contains("答：西瓜裂果"));
        assertTrue(texts.toString(), texts.contains("追问"));

        ((EditText) chat.findViewById(R.id.shop_cmt_submit_edittext)).setText("是不是浇水太多了？");
        AppHost.settle(300);
        chat.findViewById(R.id.shop_cmt_submit_button).performClick();
        AppHost.settle(1000);

        JSONArray chats = backend.store.table("qa_chats");
        JSONObject last = chats.getJSONObject(chats.length() - 1);
        assertEquals("是不是浇水太多了？", last.getString("content"));
        assertEquals(1001, last.getInt("uid"));
        assertTrue(AppHost.texts(chat).toString(), AppHost.texts(chat).contains("是不是浇水太多了？"));
    }

    @Test
    public void replierSavesASnippetEditsItAndUsesIt() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1002);
        int qid = answered(backend, "草莓白粉病");

        Activity chat = chat(qid);
        ((EditText) chat.findViewById(R.id.shop_cmt_submit_edittext)).setText("发病初期摘除病叶");
        AppHost.settle(300);
        chat.findViewById(R.id.chat_baocunchufang).performClick();
        AppHost.settle(800);
        JSONObject snippet = backend.store.find("qa_snippets", "content", "发病初期摘除病叶");
        assertEquals(1002, snippet.getInt("uid"));

        chat.findViewById(R.id.chat_shiyongchufang).performClick();
        Intent open = shadowOf(chat).peekNextStartedActivityForResult().intent;
        Activity snippets = AppHost.followNext(chat);
        assertTrue(String.valueOf(snippets), snippets instanceof MySnippetListActivity);
        AppHost.settle(800);
        AppHost.tap(snippets, "发病初期摘除病叶");
        Activity edit = AppHost.followNext(snippets);
        assertTrue(String.valueOf(edit), edit instanceof SnippetEditActivity);
        EditText text = (EditText) AppHost.viewWithText(edit, "发病初期摘除病叶");
        text.setText("发病初期摘除病叶，喷醚菌酯");
        AppHost.settle(300);
        AppHost.tap(edit, "保存");
        AppHost.settle(800);
        assertEquals("发病初期摘除病叶，喷醚菌酯", snippet.getString("content"));
        assertTrue(AppHost.texts(snippets).toString(), AppHost.texts(snippets).contains("发病初期摘除病叶，喷醚菌酯"));

        AppHost.shownView(snippets, R.id.snippet_use).performClick();
        assertTrue(snippets.isFinishing());
        shadowOf(chat).receiveResult(open, shadowOf(snippets).getResultCode(), shadowOf(snippets).getResultIntent());
        String input = ((EditText) chat.findViewById(R.id.shop_cmt_submit_edittext)).getText().toString();
        assertTrue(input, input.endsWith("发病初期摘除病叶，喷醚菌酯"));
    }
}
