package com.zaldetix.xy.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.question.ui.QuestionListActivity;
import com.zaldetix.xy.question.ui.ReplyListOfUserActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** Rows of the Mine tab: my questions and answers, my favorites. */
@RunWith(RobolectricTestRunner.class)
public class MineMenuTest {

    private static JSONObject newUser(Backend backend, String name) throws Exception {
        JSONObject user = new JSONObject().put("id", backend.store.nextId("users", "id")).put("name", name)
                .put("phone", "137" + (10000000 + backend.store.nextId("users", "id"))).put("utype", 1);
        backend.store.table("users").put(user);
        return user;
    }

    @Test
    public void myQuestionsAndAnswersMenuOpensMyLists() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject me = newUser(backend, "问答多的");
        AppHost.login(backend, me.getInt("id"));
        Activity menu = AppHost.launch(AppHost.intent(UserAskReplyActivity.class));
        menu.findViewById(R.id.my_ask).performClick();
        Intent asks = org.robolectric.Shadows.shadowOf(menu).getNextStartedActivity();
        AppHost.settle(200);
        menu.findViewById(R.id.my_reply).performClick();
        Intent replies = org.robolectric.Shadows.shadowOf(menu).getNextStartedActivity();

        assertEquals(QuestionListActivity.class.getName(), asks.getComponent().getClassName());
        assertEquals(4, asks.getIntExtra("BUNDLE_TYPE", -1));
        assertEquals(me.getInt("id"), asks.getIntExtra("BUNDLE_UID", 0));
        assertEquals(ReplyListOfUserActivity.class.getName(), replies.getComponent().getClassName());
        assertEquals(me.getInt("id"), replies.getIntExtra("BUNDLE_UID", 0));
    }

    @Test
    public void favoritesListMyFavoriteAnswersAndQuestions() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject me = newUser(backend, "爱收藏的");
        backend.store.table("qa_favorites").put(new JSONObject().put("qid", 1).put("uid", me.getInt("id")).put("favotime", 1765900000));
        backend.store.table("qa_favorites").put(new JSONObject().put("qid", 3).put("uid", me.getInt("id")).put("favotime", 1765900001));
        AppHost.login(backend, me.getInt("id"));
        Activity favo = AppHost.launch(AppHost.intent(FavoActivity.class));
        String answers = AppHost.texts(favo).toString();
        favo.findViewById(R.id.article_tab_1).performClick();
        // the pager scrolls smoothly: its scroll moves on as the screen is drawn
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 8; i++) {
            AppHost.settle(100);
            favo.getWindow().getDecorView().draw(new android.graphics.Canvas(frame));
        }
        String questions = AppHost.texts(favo).toString();

        assertTrue(answers, answers.contains("这是黄瓜霜霉病"));
        assertTrue(answers, !answers.contains("小麦返青后追肥"));
        assertTrue(questions, questions.contains("小麦返青后追肥用尿素还是复合肥好？"));
    }
}
