package com.zaldetix.xy.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.question.ui.QuestionSuccessActivity;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.ui.UserListActivity;
import com.zaldetix.xy.wxapi.WXEntryActivity;
import com.zaldetix.xy.wxapi.WeChatHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.Backend;

/** Sharing: the share sheet sends the page to WeChat and reports the share; inviting friends. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    @After
    public void newProcess() {
        // WeChatHelper keeps its WeChat api for the process; each test's app is a new process
        ReflectionHelpers.setStaticField(WeChatHelper.class, "api", null);
    }

    /** The last WeChat share request, after the given count of requests. */
    private static SendMessageToWX.Req lastShare(int before) {
        List<BaseReq> sent = WXAPIFactory.getSentRequests();
        assertTrue("no WeChat request", sent.size() > before);
        return (SendMessageToWX.Req) sent.get(sent.size() - 1);
    }

    @Test
    public void shareSheetSharesToWeChatAndReportsTheShare() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1003);
        int before = WXAPIFactory.getSentRequests().size();
        Activity done = AppHost.launch(AppHost.intent(QuestionSuccessActivity.class)
                .putExtra("BUNDLE_QID", 2).putExtra("BUNDLE_CONTENT", "苹果树开花期遇到降温，怎么防冻？").putExtra("BUNDLE_EXTRO", "帮我问问"));
        AppHost.shownView(done, R.id.share_wx).performClick();
        AppHost.settle(800);

        SendMessageToWX.Req req = lastShare(before);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("苹果树开花期遇到降温，怎么防冻？", req.message.title);
        String url = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
        assertTrue(url, url.startsWith("http://api.example/h5/invite?uid=1003"));
        JSONArray shares = backend.store.table("shares");
        JSONObject last = shares.getJSONObject(shares.length() - 1);
        assertEquals(url, last.getString("url"));
        assertEquals(1003, last.getInt("uid"));
        // WeChat answers the share through WXEntryActivity, which closes
        Intent answer = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(answer);
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
    }

    @Test
    public void inviteShowsTheCodeAndSharesTheInviteLink() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1001);
        int before = WXAPIFactory.getSentRequests().size();
        Activity invite = AppHost.openMineRow("邀请好友");
        assertTrue(String.valueOf(invite), invite instanceof YaoqingActivity);
        // the code and the count as the backend gives them for the user
        String code = UserManager.getInstance().getUserModel().myCode;
        List<String> texts = AppHost.texts(invite);
        assertTrue(code, code.length() > 0);
        assertTrue(texts.toString(), texts.contains(code));
        assertTrue(texts.toString(), texts.contains("" + UserManager.getInstance().getUserModel().inviteCount));

        invite.findViewById(R.id.sns).performClick();
        AppHost.settle(300);
        AppHost.shownView(invite, R.id.share_wxf).performClick();
        AppHost.settle(800);
        SendMessageToWX.Req req = lastShare(before);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(req.message.title, req.message.title.contains(code));
        String url = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
        assertTrue(url, url.startsWith("http://app.example/h5/invite?uid=1001"));

        AppHost.settle(200);
        invite.findViewById(R.id.muming_rootview).performClick();
        Activity invited = AppHost.followNext(invite);
        while (invited != null && !(invited instanceof UserListActivity)) invited = AppHost.followNext(invite);
        assertTrue(String.valueOf(invited), invited instanceof UserListActivity);
        assertEquals(2, invited.getIntent().getIntExtra("BUNDLE_TYPE", 0));
    }
}
