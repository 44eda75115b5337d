package com.zaldetix.xy.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** A user's profile with trends, follow, the fans / following lists and popular users. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static JSONObject newUser(Backend backend, String name) throws Exception {
        JSONObject user = new JSONObject().put("id", backend.store.nextId("users", "id")).put("name", name).put("utype", 1);
        backend.store.table("users").put(user);
        return user;
    }

    @Test
    public void profileShowsTrendsAndFollowIsStored() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject me = newUser(backend, "访客小李");
        AppHost.login(backend, me.getInt("id"));
        Intent intent = AppHost.intent(NewUserInfoActivity.class).putExtra("BUNDLE_UID", 1001);
        Activity profile = AppHost.launch(intent);

        assertTrue(AppHost.texts(profile).toString(), AppHost.texts(profile).contains("老王种菜"));
        assertTrue(AppHost.texts(profile).toString().contains("小麦返青后追肥"));
        AppHost.tap(profile, "关注");
        AppHost.settle(600);

        assertNotNull(AppHost.viewWithText(profile, "已关注"));
        assertTrue(backend.store.table("user_follows").toString().contains("{\"uid\":" + me.getInt("id") + ",\"fuid\":1001}"));
    }

    @Test
    public void fansListShowsWhoFollows() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject star = newUser(backend, "种植明星"), fan = newUser(backend, "铁杆粉丝");
        backend.store.table("user_follows").put(new JSONObject().put("uid", fan.getInt("id")).put("fuid", star.getInt("id")));
        AppHost.login(backend, star.getInt("id"));
        Intent intent = AppHost.intent(UserListActivity.class).putExtra("BUNDLE_TYPE", 0).putExtra("BUNDLE_UID", star.getInt("id"));
        Activity list = AppHost.launch(intent);

        assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).contains("铁杆粉丝"));
    }

    /** The phone book: two contacts, one of them (13800000002) a user of the app. */
    public static class PhoneBook extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                                             String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {
                    android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[] {"李老师", "138 0000 0002"});
            c.addRow(new Object[] {"邻居大刘", "13911112222"});
            return c;
        }
    }

    @Test
    public void contactsWhoUseTheAppCanBeFollowed() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject me = newUser(backend, "找朋友的");
        AppHost.login(backend, me.getInt("id"));
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.READ_CONTACTS);
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(
                android.provider.ContactsContract.AUTHORITY, new PhoneBook());
        Activity friends = AppHost.launch(AppHost.intent(MyFriendActivity.class));

        assertTrue(AppHost.texts(friends).toString(), AppHost.texts(friends).contains("邻居大刘"));
        assertTrue(AppHost.texts(friends).contains("邀请"));
        AppHost.tap(friends, "关注");
        AppHost.settle(600);

        assertTrue(AppHost.texts(friends).toString(), AppHost.texts(friends).contains("李专家"));
        assertTrue(backend.store.table("user_follows").toString().contains("{\"uid\":" + me.getInt("id") + ",\"fuid\":1002}"));
    }

    @Test
    public void popularUsersAreListed() throws Exception {
        Backend backend = AppHost.boot();
        AppHost.login(backend, 1003);
        Activity list = AppHost.launch(AppHost.intent(UserPopularListActivity.class));

        assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).contains("李专家"));
        View search = list.findViewById(R.id.search_friend);
        ((EditText) search.findViewById(R.id.search_search_text)).setText("果园");
        search.findViewById(R.id.search_search_btn).performClick();
        AppHost.settle(600);

        assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).contains("果园小张"));
        assertTrue(!AppHost.texts(list).contains("李专家"));
    }
}
