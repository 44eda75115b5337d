package com.zaldetix.xy.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.Backend;
import standin.Endpoints;

import static org.robolectric.Shadows.shadowOf;

/** WeChat sign-in: WeChat answers through WXEntryActivity, which signs the user in and closes. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    @After
    public void newProcess() {
        // the helper keeps its WeChat api for the process; each test's app is a new process
        ReflectionHelpers.setStaticField(WeChatHelper.class, "api", null);
    }

    @Test
    public void weChatAnswerSignsTheUserIn() throws Exception {
        Backend backend = AppHost.boot();
        // a visitor, with the token the entrance gives
        String token = "visitor-" + System.nanoTime();
        UserManager.getInstance().setToken(token);
        UserManager.getInstance().writeUserInfo("{}");
        WeChatHelper.loginWeChat();
        AppHost.settle(300);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity entry = AppHost.launch(answer);
        assertTrue(String.valueOf(entry), entry instanceof WXEntryActivity);
        assertTrue(AppHost.settleUntil(entry::isFinishing, 3000));
        int uid = UserManager.getInstance().getUserModel().userId;
        assertTrue(uid > 0);
        assertEquals(uid, Endpoints.userOfToken(backend.store, token).getInt("id"));
    }
}
