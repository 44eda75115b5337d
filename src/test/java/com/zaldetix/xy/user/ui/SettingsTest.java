package com.zaldetix.xy.user.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.main.ui.MainActivity;
import com.zaldetix.xy.main.ui.WhatIsCodeActivity;
import com.zaldetix.xy.shop.ui.ShopNearByLbsActivity;
import com.zaldetix.xy.user.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/** The Mine tab and what hangs off it: settings, log out, about, bind phone, 农查查, invite code page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static JSONObject newUser(Backend backend, String name, String phone) throws Exception {
        JSONObject user = new JSONObject().put("id", backend.store.nextId("users", "id")).put("name", name)
                .put("phone", phone).put("utype", 1);
        backend.store.table("users").put(user);
        return user;
    }

    @Test
    public void mineTabShowsMeAndOpensSettings() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject me = newUser(backend, "刚注册的", "13900000030").put("utype", 0);
        AppHost.login(backend, me.getInt("id"));
        Activity main = AppHost.launch(AppHost.intent(MainActivity.class));
        main.findViewById(R.id.main_tab_indicator_mine).performClick();
        AppHost.settle(500);

        assertTrue(AppHost.texts(main).toString(), AppHost.texts(main).contains("刚注册的"));
        assertTrue(AppHost.texts(main).contains("申请专家"));
        main.findViewById(R.id.user_setting_setting).performClick();
        assertTrue(AppHost.followNext(main) instanceof SettingActivity);
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject me = newUser(backend, "要退出的", "13900000031");
        AppHost.login(backend, me.getInt("id"));
        String token = UserManager.getInstance().getToken();
        Activity settings = AppHost.launch(AppHost.intent(SettingActivity.class));
        settings.findViewById(R.id.mine_button_logout).performClick();
        AppHost.settle(600);

        assertNull(backend.store.find("sessions", "token", token));
        assertEquals(0, UserManager.getInstance().getUserModel().userId);
        assertTrue(!token.equals(UserManager.getInstance().getToken()));
        assertTrue(AppHost.followNext(settings) instanceof LoginNewActivity);
        assertTrue(AppHost.followNext(settings) instanceof MainActivity);
    }

    @Test
    public void aboutLeadsToVersionNotes() throws Exception {
        AppHost.boot();
        Activity settings = AppHost.launch(AppHost.intent(SettingActivity.class));
        settings.findViewById(R.id.user_setting_about).performClick();
        Activity about = AppHost.followNext(settings);
        AppHost.settle(200);
        assertTrue(AppHost.texts(about).toString(), AppHost.texts(about).contains("关于"));
        about.findViewById(R.id.user_setting_info).performClick();
        Activity info = AppHost.followNext(about);
        AppHost.settle(200);

        assertTrue(AppHost.texts(info).toString(), AppHost.texts(info).contains(UserManager.getInstance().getAppContent()));
    }

    @Test
    public void bindPhoneGivesTheSnsUserANumber() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject me = newUser(backend, "微信用户", "");
        AppHost.login(backend, me.getInt("id"));
        UserManager.getInstance().startBindPhoneDefault();
        Activity step1 = AppHost.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((EditText) step1.findViewById(R.id.phone_input)).setText("13900000032");
        step1.findViewById(R.id.submit).performClick();
        AppHost.settle(600);
        Activity step2 = AppHost.followNext(step1);
        AppHost.settle(600);
        ((EditText) step2.findViewById(R.id.code_input)).setText(
                backend.store.find("user_smscodes", "phone", "13900000032").getString("code"));
        ((EditText) step2.findViewById(R.id.password_input)).setText("pwd32");
        step2.findViewById(R.id.submit).performClick();
        AppHost.settleUntil(step2::isFinishing, 5000);

        assertEquals("13900000032", me.getString("phone"));
        assertEquals("13900000032", UserManager.getInstance().getUserModel().phone);
    }

    @Test
    public void clearCacheShowsTheCacheSize() throws Exception {
        AppHost.boot();
        java.nio.file.Files.write(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "pics.bin").toPath(), new byte[1 << 20]);
        Activity settings = AppHost.launch(AppHost.intent(SettingActivity.class));

        assertTrue(AppHost.texts(settings).toString(), AppHost.texts(settings).contains("清除缓存(1.00MB)"));
    }

    @Test
    public void nongChaChaOpensNearbyShops() throws Exception {
        AppHost.login(AppHost.boot(), 1001);
        Activity cha = AppHost.openMineRow("农查查");
        assertTrue(String.valueOf(cha), cha instanceof NongChaChaActivity);
        cha.findViewById(R.id.fuJindian).performClick();

        assertTrue(AppHost.followNext(cha) instanceof ShopNearByLbsActivity);
    }

    @Test
    public void whatIsCodePageOpens() throws Exception {
        AppHost.boot();
        Activity page = AppHost.launch(AppHost.intent(WhatIsCodeActivity.class));

        assertTrue(AppHost.texts(page).toString(), AppHost.texts(page).contains("什么是邀请码？"));
    }
}
