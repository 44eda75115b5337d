package com.zaldetix.xy.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.WelcomeActivity;
import com.zaldetix.xy.question.ui.QuestionDetailListActivity;
import com.zaldetix.xy.question.ui.QuestionDetailListActivityTest;
import com.zaldetix.xy.question.ui.QuestionPoolActivity;
import com.zaldetix.xy.question.ui.SubmitQuestionContentActivity;
import com.zaldetix.xy.user.UserManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** The home screen: the newest questions, the featured tab, the user refresh and the quick ask. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private int firstNew;

    @Before
    public void noteTheStore() throws Exception {
        firstNew = AppHost.boot().store.nextId("questions", "qid");
    }

    @After
    public void dropTheQuestionsAdded() throws Exception {
        QuestionDetailListActivityTest.dropQuestionsFrom(firstNew);
    }

    private static JSONObject question(Backend backend, int asker, String content) throws Exception {
        JSONObject q = new JSONObject().put("qid", backend.store.nextId("questions", "qid")).put("content", content)
                .put("asker", backend.store.find("users", "id", asker)).put("asktime", System.currentTimeMillis() / 1000)
                .put("replycount", 0).put("status", 0);
        backend.store.table("questions").put(q);
        return q;
    }

    @Test
    public void homeListsTheNewestQuestionFirstAndRefreshesTheUser() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1011);
        backend.store.find("users", "id", 1011).put("intro", "蔬菜栽培与植保技术员");
        JSONObject q = question(backend, 1003, "香菜出苗不齐是什么原因？");

        Activity main = AppHost.launch(AppHost.intent(WelcomeActivity.class));
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertEquals("蔬菜栽培与植保技术员", UserManager.getInstance().getUserModel().intro);
        List<String> texts = AppHost.texts(main);
        int mine = texts.indexOf("香菜出苗不齐是什么原因？");
        assertTrue(texts.toString(), mine >= 0);
        JSONArray all = backend.store.table("questions");
        for (int i = 0; i < all.length(); i++) {
            int other = texts.indexOf(all.getJSONObject(i).optString("content"));
            assertTrue(texts.toString(), other < 0 || other >= mine);
        }

        AppHost.tap(main, "香菜出苗不齐是什么原因？");
        Activity detail = AppHost.followNext(main);
        assertTrue(String.valueOf(detail), detail instanceof QuestionDetailListActivity);
        assertEquals(q.getInt("qid"), detail.getIntent().getIntExtra("BUNDLE_QID", 0));
    }

    @Test
    public void featuredTabShowsChosenAnswersToLike() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1011);
        JSONObject q = question(backend, 1001, "大葱干尖怎么回事？").put("chosen", true);
        JSONObject reply = new JSONObject().put("id", backend.store.nextId("qa_replies", "id")).put("qid", q.getInt("qid"))
                .put("replytime", System.currentTimeMillis() / 1000).put("content", "多是缺钙加高温，叶面补钙。")
                .put("replier", backend.store.find("users", "id", 1002));
        backend.store.table("qa_replies").put(reply);

        Activity main = AppHost.launch(AppHost.intent(WelcomeActivity.class));
        AppHost.tap(main, "精选");
        AppHost.settle(1500);
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.contains("大葱干尖怎么回事？"));

        View like = AppHost.viewWithText(main, "赞 | 0");
        like.performClick();
        AppHost.settle(800);
        JSONArray zans = reply.getJSONArray("zanusers");
        assertEquals(1011, zans.getInt(0));
    }

    @Test
    public void quickAskFanLeadsToTheAskScreens() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1011);
        Activity main = AppHost.launch(AppHost.intent(WelcomeActivity.class));

        main.findViewById(R.id.main_tab_indicator_center).performClick();
        AppHost.settle(500);
        AppHost.tap(main, "抢答");
        AppHost.settle(800);
        assertTrue(backend.seen.contains("api.appserver.example/payquestion/curquestion"));
        Activity pool = AppHost.followNext(main);
        assertTrue(String.valueOf(pool), pool instanceof QuestionPoolActivity);

        main.findViewById(R.id.main_tab_indicator_center).performClick();
        AppHost.settle(500);
        AppHost.tap(main, "普通提问");
        Activity ask = AppHost.followNext(main);
        assertTrue(String.valueOf(ask), ask instanceof SubmitQuestionContentActivity);
    }
}
