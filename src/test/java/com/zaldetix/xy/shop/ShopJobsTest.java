package com.zaldetix.xy.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.baidu.mapapi.map.MapView;
import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.baidumap.LbsSelectActivity;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.shop.ui.AddGoodActivity;
import com.zaldetix.xy.shop.ui.KillShopActivity;
import com.zaldetix.xy.shop.ui.ShopCmtListActivity;
import com.zaldetix.xy.shop.ui.ShopDetailActivity;
import com.zaldetix.xy.shop.ui.ShopDetailEditActivity;
import com.zaldetix.xy.shop.ui.ShopInfoCreateActivity;
import com.zaldetix.xy.shop.ui.ShopInfoEditActivity;
import com.zaldetix.xy.shop.ui.ShopLbsDetailActivity;
import com.zaldetix.xy.shop.ui.ShopNearByLbsActivity;
import com.zaldetix.xy.shop.ui.SubmitShopCmtActivity;
import com.zaldetix.xy.shop.ui.SubmitShopPromotionActivity;
import com.zaldetix.xy.web.NongysWebViewActivity;
import com.zxing.CaptureActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** Farm-supply stores: nearby on the map, a store's page, comments, reports and one's own store. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    @Test
    public void nearbyStoresListAndMap() throws Exception {
        AppHost.boot();
        Activity nearby = AppHost.openShowing(AppHost.intent(ShopNearByLbsActivity.class), "老王农资店", 5000);
        List<String> texts = AppHost.texts(nearby);
        assertTrue(texts.toString(), texts.contains("农大种苗站"));
        assertFalse(texts.toString(), texts.contains("寿光农资城"));
        assertTrue(texts.toString(), texts.indexOf("农大种苗站") < texts.indexOf("老王农资店"));
        click(nearby.findViewById(R.id.shop_list_card_lbs));
        AppHost.settle(100);
        assertTrue(((ShopNearByLbsActivity) nearby).isMapVisible());
        assertTrue(AppHost.texts(nearby).toString(), AppHost.texts(nearby).contains("距离2.45千米"));
    }

    @Test
    public void nearbyStoresForOneProduct() throws Exception {
        AppHost.boot();
        Activity nearby = AppHost.openShowing(AppHost.intent(ShopNearByLbsActivity.class)
                .putExtra("BUNDLE_NEARBY_TYPE", "TYPE_NEARBY4GOODS").putExtra("BUNDLE_NEARBY_GID", 502)
                .putExtra("BUNDLE_NEARBY_GTYPE", 2), "老王农资店", 5000);
        List<String> texts = AppHost.texts(nearby);
        assertTrue(texts.toString(), texts.contains("老王农资店"));
        assertFalse(texts.toString(), texts.contains("农大种苗站"));
    }

    @Test
    public void storeProfileFromTheNearbyList() throws Exception {
        Backend backend = AppHost.boot();
        Activity nearby = AppHost.openShowing(AppHost.intent(ShopNearByLbsActivity.class), "农大种苗站", 5000);
        tapIn(nearby.findViewById(R.id.shoplist_view), "农大种苗站");
        Activity detail = AppHost.followNext(nearby);
        until(() -> AppHost.texts(detail).contains("红富士苹果苗"));
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("农大种苗站", "中关村南大街12号", "热销商品", "红富士苹果苗")));
        int comments = countOf(backend.store.table("shop_comments"), 2);
        assertTrue(texts.toString(), texts.contains("共" + comments + "条评论 >>"));
    }

    @Test
    public void storeOnTheMapNavigatesInBaiduMap() throws Exception {
        AppHost.boot();
        Activity detail = AppHost.openShowing(AppHost.intent(ShopDetailActivity.class).putExtra("sid", 1), "老王农资店", 5000);
        click(detail.findViewById(R.id.shop_addr_root));
        Activity map = AppHost.followNext(detail);
        AppHost.settle(300);
        assertTrue(map instanceof ShopLbsDetailActivity);
        assertTrue(AppHost.texts(map).toString(), AppHost.texts(map).contains("老王农资店"));
        View surface = ((MapView) map.findViewById(R.id.bmapView)).getChildAt(0);
        float x = surface.getWidth() / 2f, y = surface.getHeight() / 2f - 60;
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent navigate = shadowOf(map).getNextStartedActivity();
        assertEquals("bdapp", navigate.getScheme());
        assertEquals("com.baidu.BaiduMap", navigate.getPackage());
        assertTrue(navigate.getDataString(), navigate.getDataString().contains("destination=latlng:39.958,116.325|name:老王农资店"));
    }

    @Test
    public void commentOnAStoreFromItsComments() throws Exception {
        Backend backend = AppHost.boot();
        int sid = newStore(backend, newUser(backend), true, false);
        JSONObject reader = backend.store.find("users", "id", 1003);
        AppHost.login(backend, 1003);
        Activity detail = AppHost.openShowing(AppHost.intent(ShopDetailActivity.class).putExtra("sid", sid), "共0条评论 >>", 5000);
        tap(detail, "共0条评论 >>");
        Activity comments = AppHost.followNext(detail);
        assertTrue(comments instanceof ShopCmtListActivity);
        AppHost.settle(200);
        click(comments.findViewById(R.id.shop_cmt_pingjia));
        Activity write = AppHost.followNext(comments);
        assertTrue(write instanceof SubmitShopCmtActivity);
        ((RatingBar) write.findViewById(R.id.shop_cmtsubmit_ratingBar)).setRating(4.5f);
        ((EditText) write.findViewById(R.id.kill_user_text)).setText("货真价实" + sid);
        tap(write, "提交");
        until(write::isFinishing);
        JSONObject stored = backend.store.find("shop_comments", "content", "货真价实" + sid);
        assertEquals(sid, stored.getInt("sid"));
        assertEquals(9, stored.getInt("rate"));
        assertEquals(reader.getInt("id"), stored.getInt("uid"));
        AppHost.openShowing(AppHost.intent(ShopCmtListActivity.class).putExtra("sid", sid), "货真价实" + sid, 5000);
    }

    @Test
    public void reportAStore() throws Exception {
        Backend backend = AppHost.boot();
        int sid = newStore(backend, newUser(backend), false, false);
        AppHost.login(backend, 1003);
        Activity comments = AppHost.openShowing(AppHost.intent(ShopCmtListActivity.class).putExtra("sid", sid), "举报", 5000);
        tap(comments, "举报");
        Activity report = AppHost.followNext(comments);
        assertTrue(report instanceof KillShopActivity);
        ((EditText) report.findViewById(R.id.kill_user_text)).setText("卖假药" + sid);
        tap(report, "提交");
        until(report::isFinishing);
        JSONObject stored = backend.store.find("shop_accusations", "feedback", "卖假药" + sid);
        assertEquals(sid, stored.getInt("sid"));
        assertEquals(1003, stored.getInt("uid"));
    }

    @Test
    public void createMyStore() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newUser(backend);
        ShopInfoCreateActivity create = (ShopInfoCreateActivity) AppHost.openMineRow("我的店铺");
        until(() -> AppHost.texts(create).contains("我的农资店"));
        ((EditText) create.findViewById(R.id.shop_create_info_name_text)).setText("新开农资店" + uid);
        create.onLocationSelected("北京市 北京市 海淀区", 0, 0);
        ((EditText) create.findViewById(R.id.shop_create_info_addr_text)).setText("中关村大街27号");
        ((EditText) create.findViewById(R.id.shop_create_info_phone_text)).setText("13811112222");
        ((EditText) create.findViewById(R.id.shop_create_info_contact_text)).setText("李老板");
        click(create.findViewById(R.id.shop_create_info_lbs_text));
        until(() -> shadowOf(create).peekNextStartedActivity() != null);
        Intent pick = shadowOf(create).getNextStartedActivity();
        assertEquals(LbsSelectActivity.class.getName(), pick.getComponent().getClassName());
        assertNotNull(pick.getParcelableExtra("BUNDLE_LATLNG"));
        AppHost.settle(200);
        tap(create, "提交");
        until(() -> shadowOf(create).peekNextStartedActivity() != null);
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(ShopDetailEditActivity.class.getName(), next.getComponent().getClassName());
        JSONObject shop = backend.store.find("shop_shops", "uid", uid);
        assertEquals("新开农资店" + uid, shop.getString("name"));
        assertEquals("海淀区", shop.getString("district"));
        assertEquals(39.9834, shop.getDouble("lat"), 0.0001);
        assertEquals(shop.getInt("sid"), next.getIntExtra("sid", 0));
    }

    @Test
    public void manageMyStoreDeletesGoods() throws Exception {
        Backend backend = AppHost.boot();
        int sid = newStore(backend, newUser(backend), true, false);
        Activity edit = AppHost.openShowing(AppHost.intent(ShopDetailEditActivity.class), "吡虫啉" + sid, 5000);
        List<String> texts = AppHost.texts(edit);
        assertTrue(texts.toString(), texts.contains("吡虫啉" + sid));
        assertTrue(texts.toString(), texts.contains("买二送一" + sid));
        click(edit.findViewById(R.id.my_goods_view).findViewById(R.id.promotion_removebtn));
        AppHost.settle(300);
        click(((View) AppHost.viewWithText(edit, "确认删除\"吡虫啉" + sid + "\"吗？").getParent()).findViewById(R.id.ok));
        until(() -> !AppHost.texts(edit).contains("吡虫啉" + sid));
        assertNull(backend.store.find("shop_goods", "name", "吡虫啉" + sid));
        assertFalse(AppHost.texts(edit).contains("吡虫啉" + sid));
    }

    @Test
    public void deletesThatTheServerRefusesKeepTheirRows() throws Exception {
        Backend backend = AppHost.boot();
        int sid = newStore(backend, newUser(backend), true, false);
        Activity edit = AppHost.openShowing(AppHost.intent(ShopDetailEditActivity.class), "吡虫啉" + sid, 5000);
        backend.store.remove("shop_goods", "sid", sid);
        backend.store.remove("shop_promotions", "sid", sid);
        click(edit.findViewById(R.id.my_goods_view).findViewById(R.id.promotion_removebtn));
        click(((View) AppHost.viewWithText(edit, "确认删除\"吡虫啉" + sid + "\"吗？").getParent()).findViewById(R.id.ok));
        AppHost.settle(1000);
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.texts(edit).contains("吡虫啉" + sid));

        click(edit.findViewById(R.id.my_promotions_view).findViewById(R.id.promotion_removebtn));
        click(((View) AppHost.viewWithText(edit, "确认删除\"买二送一" + sid + "\"吗？").getParent()).findViewById(R.id.ok));
        AppHost.settle(1000);
        assertEquals("活动不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.texts(edit).contains("买二送一" + sid));
    }

    @Test
    public void aStoreThatCannotLoadDropsItsSpinner() throws Exception {
        AppHost.offline(AppHost.boot(), () -> {
            Activity detail = AppHost.launch(AppHost.intent(ShopDetailActivity.class).putExtra("sid", 2));
            assertTrue(((BaseActivity) detail).canRequest());
        });
    }

    @Test
    public void addGoodsWithRegistrationSuggestions() throws Exception {
        Backend backend = AppHost.boot();
        int sid = newStore(backend, newUser(backend), true, false);
        Activity edit = AppHost.openShowing(AppHost.intent(ShopDetailEditActivity.class), "吡虫啉" + sid, 5000);
        Activity add = fromMenu(edit, R.id.shop_menu_shangpin);
        assertTrue(add instanceof AddGoodActivity);
        AutoCompleteTextView regNo = (AutoCompleteTextView) add.findViewById(R.id.auto_sug);
        regNo.setText("PD2009");
        until(() -> regNo.getAdapter().getCount() > 0);
        assertEquals(1, regNo.getAdapter().getCount());
        regNo.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("PD20090004", regNo.getText().toString());
        ((EditText) add.findViewById(R.id.good_regname)).setText("多菌灵" + sid);
        tap(add, "提交");
        until(add::isFinishing);
        JSONObject goods = backend.store.find("shop_goods", "name", "多菌灵" + sid);
        assertEquals(sid, goods.getInt("sid"));
        assertEquals(504, goods.getInt("wid"));
        assertTrue(AppHost.texts(edit).toString(), AppHost.texts(edit).contains("多菌灵" + sid));
    }

    @Test
    public void addAPromotion() throws Exception {
        Backend backend = AppHost.boot();
        int sid = newStore(backend, newUser(backend), true, false);
        Activity edit = AppHost.openShowing(AppHost.intent(ShopDetailEditActivity.class), "吡虫啉" + sid, 5000);
        Activity add = fromMenu(edit, R.id.shop_menu_huodong);
        assertTrue(add instanceof SubmitShopPromotionActivity);
        ((EditText) add.findViewById(R.id.shop_promotion_title)).setText("种子八折" + sid);
        ((EditText) add.findViewById(R.id.shop_promotion_content)).setText("本周内有效");
        tap(add, "提交");
        until(add::isFinishing);
        assertEquals(sid, backend.store.find("shop_promotions", "title", "种子八折" + sid).getInt("sid"));
        assertTrue(AppHost.texts(edit).toString(), AppHost.texts(edit).contains("种子八折" + sid));
    }

    @Test
    public void editStoreInfo() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newUser(backend);
        int sid = newStore(backend, uid, true, false);
        Activity edit = AppHost.openShowing(AppHost.intent(ShopDetailEditActivity.class), "吡虫啉" + sid, 5000);
        Activity info = fromMenu(edit, R.id.shop_menu_edit);
        assertTrue(info instanceof ShopInfoEditActivity);
        EditText name = (EditText) info.findViewById(R.id.shop_create_info_name_text);
        until(() -> name.getText().length() > 0);
        assertEquals("店" + uid, name.getText().toString());
        name.setText("改名农资店" + uid);
        tap(info, "提交");
        until(info::isFinishing);
        JSONObject shop = backend.store.find("shop_shops", "sid", sid);
        assertEquals("改名农资店" + uid, shop.getString("name"));
        assertEquals("海淀区", shop.getString("district"));
    }

    @Test
    public void storeMenuScansAndOpensItsWebPages() throws Exception {
        Backend backend = AppHost.boot();
        int sid = newStore(backend, newUser(backend), false, true);
        Activity edit = AppHost.openShowing(AppHost.intent(ShopDetailEditActivity.class), "吡虫啉" + sid, 5000);
        assertTrue(fromMenu(edit, R.id.shop_menu_saoyisao) instanceof CaptureActivity);
        Activity trial = fromMenu(edit, R.id.shop_menu_huodong);
        assertTrue(trial instanceof NongysWebViewActivity);
        assertEquals("http://shop.example/h5/shop/tiyan", trial.getIntent().getStringExtra("BUNDLE_COMMON_WEBVIEW_URL"));
        Activity reward = fromMenu(edit, R.id.shop_menu_jiangli);
        assertEquals("http://shop.example/shop/reward", reward.getIntent().getStringExtra("BUNDLE_COMMON_WEBVIEW_URL"));
    }

    @Test
    public void noStoreNearbySaysSo() throws Exception {
        AppHost.boot();
        System.setProperty("stub.location", "45.7730,126.6170,黑龙江省,哈尔滨市,道里区,中央大街");
        try {
            Activity nearby = AppHost.openShowing(AppHost.intent(ShopNearByLbsActivity.class), "附近农资店", 3000);
            assertTrue(AppHost.settleUntil(() -> "很抱歉，附近没有农资店~".equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertFalse(AppHost.texts(nearby).contains("老王农资店"));
        } finally {
            System.clearProperty("stub.location");
        }
    }

    @Test
    public void commentNeedsAStarRating() throws Exception {
        Backend backend = AppHost.boot();
        int sid = newStore(backend, newUser(backend), false, false);
        AppHost.login(backend, 1003);
        Activity write = AppHost.openShowing(AppHost.intent(SubmitShopCmtActivity.class).putExtra("sid", sid), "评论", 3000);
        ((EditText) write.findViewById(R.id.kill_user_text)).setText("没打星" + sid);
        tap(write, "提交");
        AppHost.settle(300);
        assertEquals("请评价星级！", ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        assertNull(backend.store.find("shop_comments", "content", "没打星" + sid));
    }

    /** Taps the text shown inside the given view: the nearest view holding it that handles clicks. */
    private static void tapIn(View root, String text) throws InterruptedException {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        click(v);
    }

    private static View find(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Opens the store menu of the title bar and taps the entry; answers the screen it starts. */
    private static Activity fromMenu(Activity edit, int entry) throws Exception {
        click(((BaseTitleBar) edit.findViewById(R.id.title_bar)).getTitleMenuBtn());
        AppHost.settle(100);
        click(edit.findViewById(entry));
        return AppHost.followNext(edit);
    }

    /** A new farmer with a phone, signed in; answers the id. */
    private static int newUser(Backend backend) throws Exception {
        int uid = backend.store.nextId("users", "id");
        backend.store.table("users").put(new JSONObject().put("id", uid).put("name", "店主" + uid)
                .put("phone", "137" + (10000000 + uid)).put("utype", 1));
        AppHost.login(backend, uid);
        return uid;
    }

    /** An approved store of the user with one goods and one promotion; answers its sid. */
    private static int newStore(Backend backend, int uid, boolean vip, boolean reward) throws Exception {
        int sid = backend.store.nextId("shop_shops", "id");
        backend.store.table("shop_shops").put(new JSONObject().put("id", sid).put("sid", sid).put("uid", uid)
                .put("name", "店" + uid).put("address", "中关村大街27号").put("prov", "北京市").put("city", "北京市")
                .put("district", "海淀区").put("phone", "13700000000").put("contact", "店主").put("lat", 31.2304)
                .put("lon", 121.4737).put("vip", vip).put("hasReward", reward).put("status", 2).put("piclist", new JSONArray()));
        backend.store.table("shop_goods").put(new JSONObject().put("id", backend.store.nextId("shop_goods", "id"))
                .put("sid", sid).put("wid", 503).put("wtype", 1).put("name", "吡虫啉" + sid).put("regno", "PD20080003"));
        backend.store.table("shop_promotions").put(new JSONObject().put("id", backend.store.nextId("shop_promotions", "id"))
                .put("sid", sid).put("title", "买二送一" + sid).put("description", "限本店"));
        return sid;
    }

    /** Taps as a user does, not within the app's fast-click guard (150 ms) of the tap before. */
    private static void tap(Activity activity, String text) throws InterruptedException {
        AppHost.settle(200);
        AppHost.tap(activity, text);
    }

    private static void click(View view) throws InterruptedException {
        AppHost.settle(200);
        view.performClick();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        assertTrue("timed out", AppHost.settleUntil(done, 5000));
    }

    private static int countOf(JSONArray table, int sid) throws Exception {
        int n = 0;
        for (int i = 0; i < table.length(); i++) if (table.getJSONObject(i).optInt("sid") == sid) n++;
        return n;
    }
}
