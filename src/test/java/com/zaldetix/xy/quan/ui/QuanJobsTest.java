package com.zaldetix.xy.quan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/** The circle feed: list with likes and the unread strip, publishing, a post's page, one user's posts, messages. */
@RunWith(RobolectricTestRunner.class)
public class QuanJobsTest {

    /** A post by the given user, stored as the publish endpoint stores one; answers its id. */
    private static int post(Backend backend, int uid, String content) throws Exception {
        int id = backend.store.nextId("quan_posts", "id");
        backend.store.table("quan_posts").put(new JSONObject().put("id", id).put("uid", uid).put("content", content)
                .put("ctime", System.currentTimeMillis() / 1000).put("picUrls", new JSONArray()).put("picThumbs", new JSONArray()));
        return id;
    }

    /** The view with the id inside the card (an ancestor of the shown text) that shows the text. */
    private static View inCardOf(Activity activity, String text, int id) {
        View v = AppHost.viewWithText(activity, text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    @Test
    public void feedListsPostsTakesALikeAndShowsTheUnreadCount() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1002);
        int id = post(backend, 1003, "樱桃树刚浇了封冻水");
        Activity feed = AppHost.openMineRow("田园圈");
        inCardOf(feed, "樱桃树刚浇了封冻水", R.id.quan_card_zan).performClick();
        AppHost.settle(800);
        assertEquals("1赞", ((android.widget.TextView) inCardOf(feed, "樱桃树刚浇了封冻水", R.id.quan_card_zan)).getText().toString());
        assertNotNull(backend.store.find("quan_msgs", "qid", id));

        JSONObject push = new JSONObject().put("body", new JSONObject().put("title", "").put("text", ""))
                .put("extra", new JSONObject().put("mt", "99").put("quanm", "2").put("quanic", "http://cdn.example/av_default_circle.png")
                        .put("quanm_t", "" + (System.currentTimeMillis() / 1000 + 60)));
        assertTrue(PushAgent.deliver(new UMessage(push)));
        AppHost.settle(1000);
        // The push's broadcast reaches the feed's receiver; a device hands the receiver the activity
        // it was registered from, Robolectric its ContextImpl, so it is handed on as a device would.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals("PUSH_QUANCOUNT_REFRSH_UI_ACTION", sent.getAction());
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sent)) r.onReceive(feed, sent);
        AppHost.settle(800);
        assertTrue(AppHost.texts(feed).toString(), AppHost.texts(feed).contains("2条新消息"));
    }

    @Test
    public void publishedPostIsStoredWithItsPlaceAndListed() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1001);
        Activity feed = AppHost.openMineRow("田园圈");
        AppHost.tap(feed, "我要发布");
        Activity submit = AppHost.followNext(feed);
        AppHost.settle(1000);
        assertTrue(submit instanceof SubmitQuanActivity);
        // the photo picker answers one picture, as ImageSelectActivity does; the grid uploads it
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "flower.jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ViewGroup grid = (ViewGroup) submit.findViewById(R.id.submit_quan_camera);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        Intent pick = shadowOf(submit).getNextStartedActivity();
        shadowOf(submit).receiveResult(pick, 1, new Intent().putExtra("BUNDLE_IMAGESELECT_TAG", pick.getStringExtra("BUNDLE_IMAGESELECT_TAG"))
                .putStringArrayListExtra("BUNDLE_IMAGEARRAY", new ArrayList<>(Arrays.asList(photo.getPath()))));
        AppHost.settleUntil(() -> grid.getChildCount() == 2, 10000);
        ((EditText) submit.findViewById(R.id.submit_quan_content_edittext)).setText("大棚草莓开花了");
        AppHost.tap(submit, "提交");
        AppHost.settle(1000);
        assertTrue(submit.isFinishing());
        JSONObject stored = backend.store.find("quan_posts", "content", "大棚草莓开花了");
        assertNotNull(stored);
        assertEquals(1001, stored.getInt("uid"));
        assertFalse(stored.getString("addr").isEmpty());
        assertEquals(1, stored.getJSONArray("picUrls").length());
        try (InputStream in = new URL(stored.getJSONArray("picUrls").getString(0)).openStream()) {
            assertTrue(in.read() >= 0);
        }
        Activity again = AppHost.launch(AppHost.intent(QuanListActivity.class));
        assertTrue(AppHost.texts(again).toString(), AppHost.texts(again).contains("大棚草莓开花了"));
    }

    @Test
    public void postPageTakesACommentAndALikeAndAnAdminDeletesIt() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1002);
        int id = post(backend, 1001, "玉米秸秆还田要不要加腐熟剂");
        Activity feed = AppHost.openMineRow("田园圈");
        AppHost.tap(feed, "玉米秸秆还田要不要加腐熟剂");
        Activity detail = AppHost.followNext(feed);
        AppHost.settle(1000);
        assertTrue(detail instanceof QuanDetailActivity);
        ((EditText) detail.findViewById(R.id.quan_submit_edittext)).setText("要加，腐得快");
        detail.findViewById(R.id.quan_submit_button).performClick();
        AppHost.settle(1000);
        inCardOf(detail, "玉米秸秆还田要不要加腐熟剂", R.id.quan_card_zan).performClick();
        AppHost.settle(800);
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.toString(), texts.contains("要加，腐得快") && texts.contains("1赞"));
        assertEquals(id, backend.store.find("quan_comments", "content", "要加，腐得快").getInt("tid"));

        AppHost.login(backend, 1090);
        Activity admin = AppHost.launch(AppHost.intent(QuanDetailActivity.class).putExtra("BUNDLE_ID", id));
        inCardOf(admin, "玉米秸秆还田要不要加腐熟剂", R.id.quan_card_delete).performClick();
        AppHost.settle(300);
        admin.findViewById(R.id.ok).performClick();
        AppHost.settle(800);
        assertTrue(admin.isFinishing());
        assertNull(backend.store.find("quan_posts", "id", id));
    }

    @Test
    public void ownAvatarOpensTheUsersOwnPosts() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1003);
        post(backend, 1003, "核桃青皮怎么处理");
        post(backend, 1001, "蒜苗该追肥了");
        Activity feed = AppHost.openMineRow("田园圈");
        feed.findViewById(R.id.quan_card_top_mine_av).performClick();
        Activity mine = AppHost.followNext(feed);
        AppHost.settle(1000);
        assertTrue(mine instanceof QuanUserListActivity);
        List<String> texts = AppHost.texts(mine);
        assertTrue(texts.toString(), texts.contains("核桃青皮怎么处理"));
        assertFalse(texts.toString(), texts.contains("蒜苗该追肥了"));
    }

    @Test
    public void messagesListTheRepliesToTheUsersPosts() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1001);
        int id = post(backend, 1003, "苹果套袋用什么纸袋好");
        Activity detail = AppHost.launch(AppHost.intent(QuanDetailActivity.class).putExtra("BUNDLE_ID", id));
        ((EditText) detail.findViewById(R.id.quan_submit_edittext)).setText("用双层纸袋");
        detail.findViewById(R.id.quan_submit_button).performClick();
        AppHost.settle(800);

        AppHost.login(backend, 1003);
        Activity mine = AppHost.launch(AppHost.intent(QuanUserListActivity.class).putExtra("BUNDLE_UID", 1003));
        AppHost.tap(mine, "我的消息");
        Activity msgs = AppHost.followNext(mine);
        AppHost.settle(1000);
        assertTrue(msgs instanceof QuanMsgListActivity);
        List<String> texts = AppHost.texts(msgs);
        assertTrue(texts.toString(), texts.contains("用双层纸袋") && texts.contains("老王种菜") && texts.contains("苹果套袋用什么纸袋好"));
    }
}
