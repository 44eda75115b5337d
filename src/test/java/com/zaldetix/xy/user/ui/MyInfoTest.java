package com.zaldetix.xy.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.baidumap.SelectAddressActivity;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.user.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** The signed-in user's own data: profile fields, followed crops, region, expert application, blocking. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

    private static JSONObject newUser(Backend backend, String name) throws Exception {
        JSONObject user = new JSONObject().put("id", backend.store.nextId("users", "id")).put("name", name)
                .put("phone", "139" + (10000000 + backend.store.nextId("users", "id"))).put("utype", 1);
        backend.store.table("users").put(user);
        return user;
    }

    @Test
    public void editNameFromOwnProfile() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject me = newUser(backend, "旧名字");
        AppHost.login(backend, me.getInt("id"));
        Activity profile = AppHost.launch(AppHost.intent(NewUserInfoActivity.class).putExtra("BUNDLE_UID", me.getInt("id")));
        AppHost.tap(profile, "修改资料");
        Activity edit = AppHost.followNext(profile);
        AppHost.settle(300);
        edit.findViewById(R.id.edit_name_row).performClick();
        Activity editor = AppHost.followNext(edit);
        AppHost.settle(300);
        ((EditText) editor.findViewById(R.id.username)).setText("新名字");
        AppHost.tap(editor, "保存");
        AppHost.settleUntil(editor::isFinishing, 5000);

        assertEquals("新名字", me.getString("name"));
        assertEquals("新名字", UserManager.getInstance().getUserModel().userName);
    }

    @Test
    public void inviteCodeIsSetOnceAndListsMeAsInvited() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject me = newUser(backend, "被邀请的");
        AppHost.login(backend, me.getInt("id"));
        Activity edit = AppHost.launch(AppHost.intent(EditUserInfoActivity.class));
        edit.findViewById(R.id.edit_vcode_row).performClick();
        Activity editor = AppHost.followNext(edit);
        AppHost.settle(200);
        ((EditText) editor.findViewById(R.id.register_input)).setText("Y1002");
        AppHost.tap(editor, "确定");
        AppHost.settleUntil(editor::isFinishing, 5000);

        assertEquals(1002, me.getInt("inviter"));
        Activity invited = AppHost.launch(AppHost.intent(UserListActivity.class)
                .putExtra("BUNDLE_TYPE", 2).putExtra("BUNDLE_UID", 1002));
        assertTrue(AppHost.texts(invited).toString(), AppHost.texts(invited).contains("被邀请的"));
    }

    @Test
    public void followedCropsAreSaved() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject me = newUser(backend, "种黄瓜的");
        AppHost.login(backend, me.getInt("id"));
        Activity crops = AppHost.launch(AppHost.intent(UserCropActivity.class));
        View name = AppHost.viewWithText(crops, "黄瓜");
        ((View) name.getParent()).findViewById(R.id.add).performClick();
        AppHost.settle(300);
        AppHost.tap(crops, "完成");
        AppHost.settleUntil(crops::isFinishing, 5000);

        assertEquals("11", me.getJSONArray("gzzuowu").getJSONObject(0).getString("key"));
        assertEquals("黄瓜", UserManager.getInstance().getUserModel().cropList.get(0).name);
    }

    @Test
    public void regionIsSaved() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject me = newUser(backend, "没地址的");
        AppHost.login(backend, me.getInt("id"));
        Activity select = AppHost.launch(AppHost.intent(SelectAddressActivity.class));
        AppHost.tap(select, "确定");
        AppHost.settleUntil(select::isFinishing, 5000);

        assertTrue(me.toString(), me.getString("province").length() > 0);
        assertEquals(me.getString("province"), UserManager.getInstance().getUserModel().province);
    }

    @Test
    public void expertApplicationIsSubmitted() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject me = newUser(backend, "想当专家");
        AppHost.login(backend, me.getInt("id"));
        Activity form = AppHost.launch(AppHost.intent(SubmitExpertInfoActivity.class));
        form.findViewById(R.id.submit_name).performClick();
        Activity editor = AppHost.followNext(form);
        AppHost.settle(200);
        ((EditText) editor.findViewById(R.id.text)).setText("王农技");
        AppHost.tap(editor, "确定");
        AppHost.settle(200);
        // the crop screen answers as it does on 完成: result 4 with the chosen crops
        Intent crops = new Intent().putParcelableArrayListExtra("BUNDLE_CROP_SELECTDATA", new java.util.ArrayList<>(
                java.util.Collections.singletonList(new com.zaldetix.xy.question.model.CropItemModel(
                        new JSONObject().put("key", "12").put("name", "苹果")))));
        form.findViewById(R.id.submit_shanchangzuowu_root).performClick();
        org.robolectric.Shadows.shadowOf(form).receiveResult(
                org.robolectric.Shadows.shadowOf(form).getNextStartedActivity(), 4, crops);
        AppHost.settle(200);
        form.findViewById(R.id.submit_export_type_root).performClick();
        AppHost.settle(600);
        ((com.zaldetix.xy.base.widget.wheel.WheelView) form.findViewById(R.id.select_wheel)).setCurrentItem(2);
        AppHost.tap(form, "确定");
        AppHost.settle(200);
        AppHost.tap(form, "提交");
        AppHost.settleUntil(form::isFinishing, 5000);

        JSONObject app = backend.store.find("user_expert_apps", "uid", me.getInt("id"));
        assertEquals("王农技", app.getString("name"));
        assertEquals("种植能手", app.getJSONObject("etInfo").getString("v"));
        assertEquals("苹果", app.getJSONArray("plants").getJSONObject(0).getString("name"));
        assertTrue(AppHost.followNext(form) instanceof ExpertInfoActivity);
    }

    @Test
    public void expertApplicationStatusIsShown() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject me = newUser(backend, "申请人");
        backend.store.table("user_expert_apps").put(new JSONObject().put("uid", me.getInt("id")).put("state", 0)
                .put("name", "王申请").put("intro", "二十年种植").put("etInfo", new JSONObject().put("k", 3).put("v", "种植能手"))
                .put("ufield", new JSONObject().put("k", 1).put("v", "植物保护")));
        AppHost.login(backend, me.getInt("id"));
        Activity info = AppHost.launch(AppHost.intent(ExpertInfoActivity.class));

        assertTrue(AppHost.texts(info).toString(), AppHost.texts(info).contains("亲，别急，审核中啦！"));
        assertTrue(AppHost.texts(info).contains("王申请"));
    }

    /** A signed-in admin taps 封禁7天 on the profile of the given user; answers the block screen. */
    private static Activity blockScreen(Backend backend, JSONObject admin, JSONObject bad) throws Exception {
        AppHost.login(backend, admin.getInt("id"));
        Activity profile = AppHost.launch(AppHost.intent(NewUserInfoActivity.class).putExtra("BUNDLE_UID", bad.getInt("id")));
        profile.findViewById(R.id.userinfo_block_7).performClick();
        return AppHost.followNext(profile);
    }

    @Test
    public void adminBlocksAUser() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject bad = newUser(backend, "捣乱的");
        Activity block = blockScreen(backend, newUser(backend, "管理员").put("isAdmin", true), bad);
        AppHost.settle(300);
        ((EditText) block.findViewById(R.id.kill_user_reason)).setText("发广告");
        AppHost.tap(block, "提交");
        AppHost.settleUntil(block::isFinishing, 5000);

        JSONObject row = backend.store.find("user_blocks", "uid", bad.getInt("id"));
        assertEquals(7, row.getInt("btime"));
        assertEquals("发广告", row.getString("bcontent"));
    }

    @Test
    public void aBlockThatTheServerRefusesDropsTheSpinner() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject admin = newUser(backend, "管理员").put("isAdmin", true);
        Activity block = blockScreen(backend, admin, newUser(backend, "捣乱的"));
        admin.put("isAdmin", false);
        AppHost.settle(300);
        AppHost.tap(block, "提交");
        AppHost.settle(1500);
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
        assertTrue(((BaseActivity) block).canRequest());
        assertFalse(block.isFinishing());
    }
}
