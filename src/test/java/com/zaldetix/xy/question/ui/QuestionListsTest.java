package com.zaldetix.xy.question.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.question.event.InvitationFriendsEvent;
import com.zaldetix.xy.question.model.QuestionTagModel;

import standin.Backend;

/** A user's questions and answers, inviting followed users, picking question tags. */
@RunWith(RobolectricTestRunner.class)
public class QuestionListsTest {

    private static final AtomicInteger NEXT_USER = new AtomicInteger(1300);

    private static int newUser(Backend backend, String name) throws Exception {
        int id = NEXT_USER.incrementAndGet();
        backend.store.table("users").put(new JSONObject().put("id", id).put("name", name + id).put("utype", 1));
        return id;
    }

    private static Intent ofUser(Class<? extends Activity> cls, int type, int uid) {
        return AppHost.intent(cls).putExtra("BUNDLE_TYPE", type).putExtra("BUNDLE_UID", uid);
    }

    @Test
    public void anotherUsersQuestions() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1001);
        int uid = newUser(backend, "菜农");
        backend.store.table("questions").put(new JSONObject().put("qid", backend.store.nextId("questions", "qid"))
                .put("content", "西瓜裂果是浇水不匀吗？").put("asker", new JSONObject().put("id", uid).put("name", "菜农" + uid))
                .put("asktime", 1765000000L).put("tags", new JSONArray()));
        Activity list = AppHost.launch(ofUser(QuestionListActivity.class, 0, uid));
        List<String> texts = AppHost.texts(list);
        assertTrue(texts.contains("他的提问"));
        assertTrue(texts.contains("西瓜裂果是浇水不匀吗？"));
    }

    @Test
    public void anotherUsersAnswers() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1001);
        int uid = newUser(backend, "老农");
        backend.store.table("qa_replies").put(new JSONObject().put("id", backend.store.nextId("qa_replies", "id"))
                .put("qid", 2).put("replytime", 1765650000L).put("content", "花前喷一遍芸苔素，降温前一晚熏烟。")
                .put("replier", new JSONObject().put("id", uid).put("name", "老农" + uid)));
        Activity list = AppHost.launch(ofUser(ReplyListOfUserActivity.class, 1, uid));
        List<String> texts = AppHost.texts(list);
        assertTrue(texts.contains("他的回答"));
        assertTrue(texts.toString(), texts.contains("花前喷一遍芸苔素，降温前一晚熏烟。"));
    }

    private final List<InvitationFriendsEvent> invitations = new ArrayList<>();

    @Subscribe
    public void onInvitation(InvitationFriendsEvent event) {
        invitations.add(event);
    }

    @Test
    public void inviteAFollowedUserToAnswer() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1001);
        int friend = newUser(backend, "果农");
        backend.store.table("user_follows").put(new JSONObject().put("uid", 1001).put("fuid", friend));
        Activity ask = AppHost.launch(AppHost.intent(SubmitQuestionContentActivity.class));
        AppHost.tap(ask, "邀请回答");
        Activity invite = AppHost.followNext(ask);
        AppHost.settle(2000);
        View name = AppHost.viewWithText(invite, "果农" + friend);
        View card = name;
        while (card.findViewById(R.id.button) == null) card = (View) card.getParent();
        card.findViewById(R.id.button).performClick();

        EventBus.getDefault().register(this);
        try {
            AppHost.viewWithText(invite, "确定").performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, invitations.size());
        assertEquals(friend, invitations.get(0).invitationFriends.get(0).uId);
        assertTrue(invite.isFinishing());
    }

    @Test
    public void pickQuestionTags() throws Exception {
        AppHost.login(AppHost.boot(), 1001);
        Activity ask = AppHost.launch(AppHost.intent(SubmitQuestionContentActivity.class));
        AppHost.tap(ask, "添加标签");
        Activity pick = AppHost.followNext(ask);
        AppHost.settle(2000);
        View tag = AppHost.viewWithText(pick, "虫害");
        GridView grid = pick.findViewById(R.id.hot);
        int pos = grid.getPositionForView(tag);
        grid.performItemClick(tag, pos, grid.getItemIdAtPosition(pos));
        AppHost.viewWithText(pick, "完成").performClick();

        assertEquals(8, shadowOf(pick).getResultCode());
        ArrayList<QuestionTagModel> chosen = shadowOf(pick).getResultIntent().getParcelableArrayListExtra("BUNDLE_questionTagModels");
        assertEquals(1, chosen.size());
        assertEquals("虫害", chosen.get(0).text);
    }

    @Test
    public void questionAdPageOpens() throws Exception {
        AppHost.boot();
        Activity ad = AppHost.launch(AppHost.intent(QuestionAdActivity.class));
        assertTrue(!ad.isFinishing());
    }
}
