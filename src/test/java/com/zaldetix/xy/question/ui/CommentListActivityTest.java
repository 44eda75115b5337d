package com.zaldetix.xy.question.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** The comments of an answer, reached from the question detail: read, delete one's own, post. */
@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

    private int firstNew;

    @Before
    public void noteTheStore() throws Exception {
        firstNew = AppHost.boot().store.nextId("questions", "qid");
    }

    @After
    public void dropTheQuestionsAdded() throws Exception {
        QuestionDetailListActivityTest.dropQuestionsFrom(firstNew);
    }

    private static int comment(Backend backend, int rid, int uid, String content) throws Exception {
        int id = backend.store.nextId("qa_comments", "id");
        backend.store.table("qa_comments").put(new JSONObject().put("id", id).put("rid", rid).put("uid", uid)
                .put("content", content).put("disapproval", 0).put("ctime", System.currentTimeMillis() / 1000 - 60 + id));
        return id;
    }

    private static Activity comments(Backend backend, int qid, int count) throws Exception {
        Activity detail = QuestionDetailListActivityTest.open(QuestionDetailListActivity.class, qid);
        AppHost.tap(detail, "评论 " + count);
        Activity list = AppHost.followNext(detail);
        assertTrue(String.valueOf(list), list instanceof CommentListActivity);
        AppHost.settle(800);
        return list;
    }

    @Test
    public void readTheCommentsAndDeleteOnesOwn() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1001);
        int qid = QuestionDetailListActivityTest.question(backend, 1003, 1002, "韭菜根蛆怎么防？");
        int rid = backend.store.find("qa_replies", "qid", qid).getInt("id");
        comment(backend, rid, 1003, "多谢专家");
        int mine = comment(backend, rid, 1001, "我也用辛硫磷灌根");
        backend.store.find("qa_replies", "id", rid).put("cmtcount", 2);

        Activity list = comments(backend, qid, 2);
        List<String> texts = AppHost.texts(list);
        assertTrue(texts.toString(), texts.contains("多谢专家"));
        assertTrue(texts.toString(), texts.contains("我也用辛硫磷灌根"));

        AppHost.tap(list, "我也用辛硫磷灌根");
        AppHost.settle(300);
        AppHost.tap(list, "删除");
        AppHost.settle(800);
        assertNull(backend.store.find("qa_comments", "id", mine));
        assertTrue(AppHost.texts(list).toString(), !AppHost.texts(list).contains("我也用辛硫磷灌根"));
    }

    @Test
    public void postACommentOnAnAnswer() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1003);
        int qid = QuestionDetailListActivityTest.question(backend, 1001, 1002, "蒜苗叶尖发黄");
        int rid = backend.store.find("qa_replies", "qid", qid).getInt("id");

        Activity list = comments(backend, qid, 0);
        list.findViewById(R.id.submit).performClick();
        Activity submit = AppHost.followNext(list);
        assertTrue(String.valueOf(submit), submit instanceof SubmitCommentActivity);
        ((EditText) submit.findViewById(R.id.text)).setText("浇水后再追施氮肥");
        AppHost.settle(300);
        AppHost.tap(submit, "提交");
        AppHost.settle(800);

        JSONObject c = backend.store.find("qa_comments", "rid", rid);
        assertEquals("浇水后再追施氮肥", c.getString("content"));
        assertEquals(1003, c.getInt("uid"));
        assertTrue(submit.isFinishing());
        assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).contains("浇水后再追施氮肥"));
    }
    @Test
    public void disagreeWithAnAnswer() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1003);
        int qid = QuestionDetailListActivityTest.question(backend, 1001, 1002, "生姜姜瘟怎么办");
        JSONObject reply = backend.store.find("qa_replies", "qid", qid);

        Activity detail = QuestionDetailListActivityTest.open(QuestionDetailListActivity.class, qid);
        AppHost.tap(detail, "反对");
        Activity list = AppHost.followNext(detail);
        assertTrue(String.valueOf(list), list instanceof CommentListActivity);
        AppHost.settle(800);
        list.findViewById(R.id.submit).performClick();
        Activity submit = AppHost.followNext(list);
        ((EditText) submit.findViewById(R.id.text)).setText("姜瘟是细菌病，这药不对症");
        AppHost.settle(300);
        AppHost.tap(submit, "提交");
        AppHost.settle(800);

        JSONObject c = backend.store.find("qa_comments", "rid", reply.getInt("id"));
        assertEquals(1, c.getInt("disapproval"));
        assertEquals(1003, reply.getJSONArray("disusers").getInt(0));
        assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).contains("姜瘟是细菌病，这药不对症"));
    }
}
