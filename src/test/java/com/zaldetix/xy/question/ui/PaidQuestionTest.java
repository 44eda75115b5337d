package com.zaldetix.xy.question.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.StoragePaths;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.PicModelSelectGridView;
import com.zaldetix.xy.push.ui.PushWindowController;

import standin.Backend;

/** The paid "special expert" questions: pool, grab, chat, leave, rate, history. */
@RunWith(RobolectricTestRunner.class)
public class PaidQuestionTest {

    private static final AtomicInteger NEXT_USER = new AtomicInteger(1200);

    /** The flow bar is the process's; it must not outlive this test's windows. */
    @After
    public void removeTheFlowBar() throws Exception {
        PushWindowController.getInstance().hideFlowBar();
        AppHost.settle(100);
    }

    /** A new expert (a special expert with no crops, so the whole pool is his). */
    private static int newExpert(Backend backend) throws Exception {
        int id = NEXT_USER.incrementAndGet();
        backend.store.table("users").put(new JSONObject().put("id", id).put("name", "专家" + id)
                .put("utype", 2).put("experttype", 1).put("spexpert", true));
        return id;
    }

    /** A question of the seed farmer 1003 waiting in the pool; answers its qid. */
    private static int waiting(Backend backend, String content) throws Exception {
        int qid = backend.store.nextId("pq_questions", "qid");
        backend.store.table("pq_questions").put(new JSONObject().put("qid", qid).put("content", content)
                .put("asker", new JSONObject().put("id", 1003).put("name", "果园小张"))
                .put("crops", new JSONArray()).put("address", "陕西省咸阳市").put("asktime", 1765900000L)
                .put("status", 0).put("expert", 0));
        return qid;
    }

    /** A question of 1003 that the expert has grabbed and serves in the given status. */
    private static int served(Backend backend, int expert, int status, String content) throws Exception {
        int qid = waiting(backend, content);
        backend.store.find("pq_questions", "qid", qid).put("status", status).put("expert", expert);
        return qid;
    }

    /** A photo on the device, as the picker hands back its path. */
    private static File photo(Activity activity, String name) throws Exception {
        File photo = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** Runs the main looper until the check holds (at most 6 s). */
    private static void until(Check check) throws Exception {
        for (int i = 0; i < 60 && !check.ok(); i++) AppHost.settle(100);
        assertTrue(check.ok());
    }

    private static Intent withQid(Class<? extends Activity> cls, int qid) {
        return AppHost.intent(cls).putExtra("BUNDLE_QID", qid);
    }

    @Test
    public void farmerAsksASpecialExpertWithAPhoto() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1001);
        Activity ask = AppHost.launch(AppHost.intent(SpSubmitQuestionActivity.class));
        ((EditText) ask.findViewById(R.id.submit_question_extra_edittext)).setText("大棚辣椒落花落果严重怎么办？");

        // the photo: the grid's add button opens the picker, whose result the grid uploads
        PicModelSelectGridView grid = ask.findViewById(R.id.submit_question_camera);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        Intent picker = shadowOf(ask).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().putExtra("BUNDLE_IMAGESELECT_TAG", picker.getStringExtra("BUNDLE_IMAGESELECT_TAG"))
                .putStringArrayListExtra("BUNDLE_IMAGEARRAY", new ArrayList<>(Collections.singletonList(photo(ask, "pepper.jpg").getPath())));
        shadowOf(ask).receiveResult(picker, 1, picked);
        shadowOf(ask).getNextStartedActivity();
        AppHost.settle(1500);
        assertEquals(1, grid.getData().size());

        AppHost.viewWithText(ask, "提交").performClick();
        AppHost.settle(1000);
        JSONArray all = backend.store.table("pq_questions");
        JSONObject q = all.getJSONObject(all.length() - 1);
        assertEquals("大棚辣椒落花落果严重怎么办？", q.getString("content"));
        assertEquals(1001, q.getJSONObject("asker").getInt("id"));
        assertEquals(1, q.getJSONArray("pics").length());
        Activity detail = AppHost.followNext(ask);
        AppHost.settle(1000);
        assertTrue(AppHost.texts(detail).contains("大棚辣椒落花落果严重怎么办？"));
        assertTrue(AppHost.texts(detail).contains("专家正在来的路上..."));
    }

    @Test
    public void expertGrabsAQuestionFromThePoolOverHttps() throws Exception {
        Backend backend = AppHost.boot();
        int expert = newExpert(backend);
        AppHost.login(backend, expert);
        int qid = waiting(backend, "葡萄叶子卷边发黄，是缺什么肥？");

        Activity pool = AppHost.launch(AppHost.intent(QuestionPoolActivity.class));
        assertTrue(AppHost.texts(pool).contains("葡萄叶子卷边发黄，是缺什么肥？"));
        assertTrue(AppHost.texts(pool).contains("抢答规则说明"));

        View card = AppHost.viewWithText(pool, "葡萄叶子卷边发黄，是缺什么肥？");
        while (!(card.getParent() instanceof android.support.v7.widget.RecyclerView)) card = (View) card.getParent();
        card.findViewById(R.id.question_pool_order_text).performClick();
        AppHost.settle(1000);

        JSONObject q = backend.store.find("pq_questions", "qid", qid);
        assertEquals(1, q.optInt("status"));
        assertEquals(expert, q.optInt("expert"));
        Activity chat = AppHost.followNext(pool);
        assertTrue(chat instanceof SpQuestionChatActivity);
    }

    @Test
    public void farmerCancelsAWaitingQuestion() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1003);
        int qid = waiting(backend, "玉米苗发紫是什么原因？");
        Activity detail = AppHost.launch(withQid(SpQuestionDetailActivity.class, qid));
        assertTrue(AppHost.texts(detail).contains("玉米苗发紫是什么原因？"));
        assertTrue(AppHost.texts(detail).contains("专家正在来的路上..."));

        AppHost.viewWithText(detail, "取消").performClick();
        AppHost.settle(300);
        detail.findViewById(R.id.ok).performClick();
        AppHost.settle(1000);
        assertEquals(3, backend.store.find("pq_questions", "qid", qid).optInt("status"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void expertGrabsFromThePoolDetail() throws Exception {
        Backend backend = AppHost.boot();
        int expert = newExpert(backend);
        AppHost.login(backend, expert);
        int qid = waiting(backend, "桃树流胶怎么治？");
        Activity detail = AppHost.launch(withQid(QuestionPoolDetailActivity.class, qid));
        assertTrue(AppHost.texts(detail).contains("桃树流胶怎么治？"));
        assertTrue(AppHost.texts(detail).contains("陕西省咸阳市"));

        detail.findViewById(R.id.pool_bottom_user_layout).performClick();
        AppHost.settle(1000);
        assertEquals(expert, backend.store.find("pq_questions", "qid", qid).optInt("expert"));
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(SpQuestionChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(qid, chat.getIntExtra("BUNDLE_QID", 0));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void expertWithAnUnfinishedServiceIsSentBackToItInsteadOfGrabbing() throws Exception {
        Backend backend = AppHost.boot();
        int expert = newExpert(backend);
        AppHost.login(backend, expert);
        int busy = served(backend, expert, 1, "蒜苗黄尖怎么回事？");
        int qid = waiting(backend, "茄子黄萎病怎么防？");
        Activity detail = AppHost.launch(withQid(QuestionPoolDetailActivity.class, qid));
        detail.findViewById(R.id.pool_bottom_user_layout).performClick();
        AppHost.settle(1000);

        assertEquals(0, backend.store.find("pq_questions", "qid", qid).optInt("status"));
        assertEquals(busy, shadowOf(detail).getNextStartedActivity().getIntExtra("BUNDLE_QID", 0));
    }

    @Test
    public void farmerAndExpertChatUntilTheExpertFinishes() throws Exception {
        Backend backend = AppHost.boot();
        int expert = newExpert(backend);
        int qid = served(backend, expert, 1, "韭菜根蛆用什么药？");

        AppHost.login(backend, 1003);
        Activity farmer = AppHost.launch(withQid(SpQuestionChatActivity.class, qid));
        farmer.findViewById(R.id.toolbar_photo).performClick();
        Intent picker = shadowOf(farmer).getNextStartedActivityForResult().intent;
        shadowOf(farmer).receiveResult(picker, 1, new Intent().putStringArrayListExtra("BUNDLE_IMAGEARRAY",
                new ArrayList<>(Collections.singletonList(photo(farmer, "leek.jpg").getPath()))));
        shadowOf(farmer).getNextStartedActivity();
        until(() -> backend.store.find("pq_chat", "qid", qid) != null);
        assertEquals(1, backend.store.find("pq_chat", "qid", qid).getJSONArray("pics").length());

        ((EditText) farmer.findViewById(R.id.chat_edit_view)).setText("叶子已经开始发黄了");
        farmer.findViewById(R.id.chat_submit_send_view).performClick();
        AppHost.settle(1000);
        assertTrue(AppHost.texts(farmer).contains("叶子已经开始发黄了"));

        AppHost.login(backend, expert);
        Activity chat = AppHost.launch(withQid(SpQuestionChatActivity.class, qid));
        assertTrue(AppHost.texts(chat).contains("叶子已经开始发黄了"));
        ((BaseTitleBar) chat.findViewById(R.id.title_bar)).getTitleMenuBtn().performClick();
        AppHost.settle(300);
        AppHost.viewWithText(chat, "服务完成").performClick();
        AppHost.settle(1000);
        assertEquals(2, backend.store.find("pq_questions", "qid", qid).optInt("status"));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsSentToTheChat() throws Exception {
        Backend backend = AppHost.boot();
        int qid = served(backend, newExpert(backend), 1, "黄瓜叶片有黄斑");

        AppHost.login(backend, 1003);
        Activity farmer = AppHost.launch(withQid(SpQuestionChatActivity.class, qid));
        farmer.findViewById(R.id.toolbar_camera_photo).performClick();
        Intent camera = shadowOf(farmer).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File taken = new File(StoragePaths.getExternalCachePath(), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(taken)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(farmer).receiveResult(camera, Activity.RESULT_OK, null);
        until(() -> backend.store.find("pq_chat", "qid", qid) != null);
        assertEquals(1, backend.store.find("pq_chat", "qid", qid).getJSONArray("pics").length());
    }

    @Test
    public void expertsSolutionInvitationAsksTheFarmerForAnAddress() throws Exception {
        Backend backend = AppHost.boot();
        int expert = newExpert(backend);
        int qid = served(backend, expert, 1, "水稻稻瘟病用什么药？");
        AppHost.login(backend, expert);
        Activity chat = AppHost.launch(withQid(SpQuestionChatActivity.class, qid));
        chat.findViewById(R.id.toolbar_buy).performClick();
        AppHost.settle(1000);
        JSONObject invite = backend.store.find("pq_chat", "qid", qid);
        assertEquals(1, invite.optInt("event"));

        AppHost.login(backend, 1003);
        Activity farmer = AppHost.launch(withQid(SpQuestionChatActivity.class, qid));
        AppHost.viewWithText(farmer, "请填写收货地址").performClick();
        Intent address = shadowOf(farmer).getNextStartedActivity();
        assertEquals("com.zaldetix.xy.store.expert.ui.AddressEditctivity", address.getComponent().getClassName());
        assertEquals(invite.optInt("id"), address.getIntExtra("msgid", 0));
        assertEquals(expert, address.getIntExtra("ruid", 0));
    }

    @Test
    public void farmerLeavesTheChatForAnotherExpertOverHttps() throws Exception {
        Backend backend = AppHost.boot();
        int qid = served(backend, newExpert(backend), 1, "葱叶上有白色条斑");
        AppHost.login(backend, 1003);
        Activity leave = AppHost.launch(withQid(QuestionChatCancelActivity.class, qid).putExtra("BUNDLE_CH_EX_CA", 1));
        ((EditText) leave.findViewById(R.id.chat_cancel_edit)).setText("专家回复太慢");
        AppHost.viewWithText(leave, "提交").performClick();
        JSONObject old = backend.store.find("pq_questions", "qid", qid);
        until(() -> leave.isFinishing());
        assertEquals(3, old.optInt("status"));
        assertEquals("专家回复太慢", old.optString("reason"));
        Intent next = shadowOf(leave).getNextStartedActivity();
        int again = next.getIntExtra("BUNDLE_QID", 0);
        assertEquals(SpQuestionDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, backend.store.find("pq_questions", "qid", again).optInt("status"));
        assertEquals("葱叶上有白色条斑", backend.store.find("pq_questions", "qid", again).optString("content"));
    }

    @Test
    public void farmerRatesTheFinishedService() throws Exception {
        Backend backend = AppHost.boot();
        int expert = newExpert(backend);
        int qid = served(backend, expert, 2, "草莓灰霉病怎么防？");
        AppHost.login(backend, 1003);
        Activity rate = AppHost.launch(withQid(EvaluateActivity.class, qid).putExtra("BUNDLE_UID", expert));
        assertTrue(AppHost.texts(rate).contains("专家" + expert));

        View stars = rate.findViewById(R.id.evaluate_ratingbar_big_view);
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stars.getWidth() - 1, 1, 0));
        AppHost.viewWithText(rate, "5金币").performClick();
        AppHost.viewWithText(rate, "提交评价").performClick();
        AppHost.settle(1000);
        JSONObject rating = backend.store.find("pq_ratings", "qid", qid);
        assertEquals(5, rating.optInt("stars"));
        assertEquals(5, rating.optInt("coins"));
        assertEquals(expert, rating.optInt("expert"));
        assertTrue(backend.store.find("pq_questions", "qid", qid).optBoolean("commented"));
        assertTrue(rate.isFinishing());
    }

    @Test
    public void farmerSeesHisServiceHistory() throws Exception {
        Backend backend = AppHost.boot();
        int expert = newExpert(backend);
        served(backend, expert, 2, "生姜姜瘟病能治吗？");
        AppHost.login(backend, 1003);
        Activity list = AppHost.launch(AppHost.intent(DialogueListActivity.class));
        assertTrue(AppHost.texts(list).contains("生姜姜瘟病能治吗？"));
        assertTrue(AppHost.texts(list).contains("专家" + expert));
    }
}
