package com.zaldetix.xy.question.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** Question detail with its answers: like an answer, favorite the question, adopt an answer. */
@RunWith(RobolectricTestRunner.class)
public class QuestionDetailListActivityTest {

    /** Stores a question of the asker with one answer of the replier; answers its qid. */
    static int question(Backend backend, int asker, int replier, String content) throws Exception {
        Backend.Store s = backend.store;
        int qid = s.nextId("questions", "qid");
        s.table("questions").put(new JSONObject().put("qid", qid).put("content", content)
                .put("asker", new JSONObject().put("id", asker)).put("asktime", System.currentTimeMillis() / 1000)
                .put("replycount", replier == 0 ? 0 : 1).put("status", replier == 0 ? 0 : 1));
        if (replier != 0) {
            s.table("qa_replies").put(new JSONObject().put("id", s.nextId("qa_replies", "id")).put("qid", qid)
                    .put("replytime", System.currentTimeMillis() / 1000).put("content", "答：" + content)
                    .put("replier", new JSONObject().put("id", replier)));
        }
        return qid;
    }

    /** The questions a test adds go again after it, with their answers, so that the feed shows what others expect. */
    private int firstNew;

    @Before
    public void noteTheStore() throws Exception {
        firstNew = AppHost.boot().store.nextId("questions", "qid");
    }

    @After
    public void dropTheQuestionsAdded() throws Exception {
        dropQuestionsFrom(firstNew);
    }

    public static void dropQuestionsFrom(int qid) throws Exception {
        Backend.Store s = AppHost.boot().store;
        for (int id = s.nextId("questions", "qid") - 1; id >= qid; id--) {
            for (JSONObject r; (r = s.find("qa_replies", "qid", id)) != null; s.remove("qa_replies", "id", r.getInt("id"))) {
                s.remove("qa_comments", "rid", r.getInt("id"));
                s.remove("qa_rewards", "rid", r.getInt("id"));
            }
            s.remove("qa_chats", "qid", id);
            s.remove("qa_favorites", "qid", id);
            s.remove("questions", "qid", id);
        }
    }

    static Activity open(Class<? extends Activity> cls, int qid) throws Exception {
        Intent intent = AppHost.intent(cls);
        intent.putExtra("BUNDLE_QID", qid);
        return AppHost.launch(intent);
    }

    @Test
    public void likeAnAnswerFavoriteTheQuestionAndAdopt() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1001);
        int qid = question(backend, 1001, 1002, "茄子落花落果怎么办？");
        JSONObject reply = backend.store.find("qa_replies", "qid", qid);

        Activity detail = open(QuestionDetailListActivity.class, qid);
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.toString(), texts.contains("茄子落花落果怎么办？"));
        assertTrue(texts.toString(), texts.contains("答：茄子落花落果怎么办？"));

        AppHost.viewWithText(detail, "赞 | 0").performClick();
        AppHost.settle(500);
        assertEquals(1001, reply.getJSONArray("zanusers").getInt(0));
        assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).contains("赞 | 1"));

        detail.findViewById(R.id.title_bar_menu).performClick();
        AppHost.settle(300);
        AppHost.viewWithText(detail, "收藏").performClick();
        AppHost.settle(500);
        assertNotNull(backend.store.find("qa_favorites", "qid", qid));

        AppHost.tap(detail, "采纳");
        AppHost.settle(300);
        AppHost.viewWithText(detail, "确认").performClick();
        AppHost.settle(500);
        assertEquals(1, reply.getInt("is_good"));
        assertTrue(detail.isFinishing());
    }
    @Test
    public void askerEditsTheQuestion() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1003);
        int qid = question(backend, 1003, 0, "桃树流胶");

        Activity detail = open(QuestionDetailListActivity.class, qid);
        AppHost.tap(detail, "再次编辑");
        Activity edit = AppHost.followNext(detail);
        assertTrue(String.valueOf(edit), edit instanceof SubmitQuestionEditActivity);
        // an emptied question is refused, as a new one is
        ((EditText) edit.findViewById(R.id.submit_question_title_edittext)).setText("");
        AppHost.tap(edit, "提交");
        AppHost.settle(800);
        assertEquals("桃树流胶", backend.store.find("questions", "qid", qid).getString("content"));
        ((EditText) edit.findViewById(R.id.submit_question_title_edittext)).setText("桃树枝干流胶怎么治？");
        AppHost.settle(300);
        AppHost.tap(edit, "提交");
        AppHost.settle(800);

        JSONObject q = backend.store.find("questions", "qid", qid);
        assertEquals("桃树枝干流胶怎么治？", q.getString("content"));
        assertEquals(1, q.getInt("modifycount"));
        assertTrue(edit.isFinishing());
        assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).contains("桃树枝干流胶怎么治？"));
    }

    @Test
    public void expertAnswersTheQuestion() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1002);
        int qid = question(backend, 1001, 0, "葡萄叶背有白毛");

        Activity detail = open(QuestionDetailListActivity.class, qid);
        AppHost.tap(detail, "我来回答");
        Activity answer = AppHost.followNext(detail);
        assertTrue(String.valueOf(answer), answer instanceof SubmitAnswerActivity);
        ((EditText) answer.findViewById(R.id.text)).setText("是霜霉病，喷代森锰锌。");
        AppHost.settle(300);
        AppHost.tap(answer, "提交");
        AppHost.settle(800);

        JSONObject reply = backend.store.find("qa_replies", "qid", qid);
        assertEquals("是霜霉病，喷代森锰锌。", reply.getString("content"));
        assertEquals(1002, reply.getJSONObject("replier").getInt("id"));
        assertEquals(1, backend.store.find("questions", "qid", qid).getInt("replycount"));
        assertTrue("the sent answer's screen closes", answer.isFinishing());
        Activity shown = AppHost.followNext(answer);
        assertTrue(String.valueOf(shown), shown instanceof QuestionDetailListActivity);
        AppHost.settle(800);
        assertTrue(AppHost.texts(shown).toString(), AppHost.texts(shown).contains("是霜霉病，喷代森锰锌。"));
    }

    @Test
    public void tipAnAnswerThenSeeWhoTipped() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1003);
        int qid = question(backend, 1001, 1002, "柿子树不结果");
        int rid = backend.store.find("qa_replies", "qid", qid).getInt("id");

        Activity detail = open(QuestionDetailListActivity.class, qid);
        AppHost.tap(detail, "打赏");
        AppHost.settle(300);
        AppHost.shownView(detail, R.id.reward_submit).performClick();
        AppHost.settle(800);
        JSONObject reward = backend.store.find("qa_rewards", "rid", rid);
        assertEquals(1003, reward.getInt("uid"));
        assertTrue(reward.getInt("score") > 0);

        detail = open(QuestionDetailListActivity.class, qid);
        AppHost.tap(detail, "已有1人打赏");
        Activity list = AppHost.followNext(detail);
        assertTrue(String.valueOf(list), list instanceof RewardListActivity);
        AppHost.settle(800);
        List<String> texts = AppHost.texts(list);
        assertTrue(texts.toString(), texts.contains("果园小张"));
        assertTrue(texts.toString(), texts.contains("打赏了" + reward.getInt("score") + "金币"));
    }

    @Test
    public void tipsThatFailToLoadMoreLeaveNoSpinner() throws Exception {
        Backend backend = AppHost.boot();
        int qid = question(backend, 1001, 1002, "核桃青皮不脱");
        int rid = backend.store.find("qa_replies", "qid", qid).getInt("id");
        RewardListActivity list = (RewardListActivity) AppHost.launch(AppHost.intent(RewardListActivity.class).putExtra("BUNDLE_RID", rid));
        AppHost.offline(backend, () -> {
            list.loadRewards(30, 30);
            AppHost.settle(1500);
        });
        assertFalse(((PullRefreshLayout) list.findViewById(R.id.list)).isLoading());
    }

    @Test
    public void askerReportsTheQuestionSolved() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1001);
        int qid = question(backend, 1001, 1002, "辣椒打药后叶子发白");

        Activity detail = open(QuestionDetailListActivity.class, qid);
        AppHost.shownView(detail, R.id.ask_detail_feedback_done_btn).performClick();
        Activity done = AppHost.followNext(detail);
        assertTrue(String.valueOf(done), done instanceof com.zaldetix.xy.feedback.ui.FeedBackQuestionDoneActivity);
        ((EditText) done.findViewById(R.id.kill_user_text)).setText("按专家说的做，好了");
        AppHost.settle(300);
        AppHost.tap(done, "提交");
        AppHost.settle(800);

        JSONObject q = backend.store.find("questions", "qid", qid);
        assertEquals(1, q.getInt("resolve"));
        assertEquals("按专家说的做，好了", q.getString("resolvestr"));
        assertTrue(done.isFinishing());
    }
    @Test
    public void askerDeletesAnUnansweredQuestion() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1003);
        int qid = question(backend, 1003, 0, "问错了，删掉");

        Activity detail = open(QuestionDetailListActivity.class, qid);
        detail.findViewById(R.id.title_bar_menu).performClick();
        AppHost.settle(300);
        AppHost.shownView(detail, R.id.delete_tv).performClick();
        AppHost.settle(300);
        AppHost.tap(detail, "确认");
        AppHost.settle(800);
        assertNull(backend.store.find("questions", "qid", qid));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void adminDeletesAnAnswer() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1090);
        int qid = question(backend, 1001, 1002, "韭菜根蛆怎么治");

        Activity detail = open(QuestionDetailListActivity.class, qid);
        AppHost.shownView(detail, R.id.reply_detail_card_delete).performClick();
        AppHost.settle(300);
        AppHost.shownView(detail, R.id.ok).performClick();
        AppHost.settle(800);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertNull(backend.store.find("qa_replies", "qid", qid));
        assertEquals(0, backend.store.find("questions", "qid", qid).getInt("replycount"));
    }
}
