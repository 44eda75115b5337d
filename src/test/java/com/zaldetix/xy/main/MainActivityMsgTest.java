package com.zaldetix.xy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.WelcomeActivity;
import com.zaldetix.xy.eshop.ui.ScoreHelpDetailActivity;
import com.zaldetix.xy.main.ui.MainActivity;
import com.zaldetix.xy.question.event.SimpleEvent;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.ui.ChatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** Home screen jobs: the ask-guide shortcut to the helper's chat, the registration gold popup. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityMsgTest {

    @Test
    public void askGuideOpensTheChatWithTheAskHelper() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1001);
        Activity main = AppHost.launch(AppHost.intent(WelcomeActivity.class));
        assertTrue(main instanceof MainActivity);
        main.findViewById(R.id.guide_ask).performClick();
        Activity chat = AppHost.followNext(main);
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
        assertEquals(2, chat.getIntent().getIntExtra("BUNDLE_TOUID", 0));
        AppHost.settle(1000);
        assertTrue(AppHost.texts(chat).toString(), AppHost.texts(chat).contains("提问小助手"));
    }

    @Test
    public void registrationWithGoldShowsThePopupLeadingToTheGoldPage() throws Exception {
        Backend backend = AppHost.boot();
        Activity main = AppHost.launch(AppHost.intent(WelcomeActivity.class));
        // a sign-up that earned gold, as Register2Activity ends it
        JSONObject user = AppHost.login(backend, 1001);
        UserManager.getInstance().writeUserInfo(new JSONObject().put("userinfo", new JSONObject(user.toString()).put("regscore", 10)).toString());
        // what EventBus hands this home screen when the sign-up posts its SimpleEvent
        ((MainActivity) main).questionMainRefreshEvent(new SimpleEvent());
        AppHost.settle(500);
        android.view.View scan = main.getWindow().getDecorView().findViewById(R.id.scan);
        assertTrue(scan.isShown());
        scan.performClick();
        Activity next = AppHost.followNext(main);
        assertTrue(String.valueOf(next), next instanceof ScoreHelpDetailActivity);
    }
}
