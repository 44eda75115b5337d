package com.zaldetix.xy.store.agricultural;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.store.agricultural.ui.AgriculturalDetailActivity;
import com.zaldetix.xy.store.agricultural.ui.AgriculturalMainActivity;
import com.zaldetix.xy.store.agricultural.ui.EditProductActivity;
import com.zaldetix.xy.store.expert.ui.CancelDetailActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** The seller console's jobs (a tdrole 2 user's shop), on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class SellerConsoleJobsTest {

    /** A seller of this test's own, signed in, with a shop and goods: two on sale, one off. */
    private static JSONObject newSeller(Backend backend) throws Exception {
        int uid = backend.store.nextId("users", "id");
        backend.store.table("users").put(new JSONObject().put("id", uid).put("name", "店主" + uid)
                .put("phone", "137" + (10000000 + uid)).put("utype", 1).put("tdrole", 2));
        int shop = backend.store.nextId("store_shops", "id");
        backend.store.table("store_shops").put(new JSONObject().put("id", shop).put("uid", uid).put("name", "农资店" + shop)
                .put("address", "寿光市文圣街" + shop + "号").put("contact", "店主" + uid).put("phone", "13700000000").put("fee", 5));
        String[] names = {"高效氯氰菊酯" + shop, "代森锰锌" + shop, "阿维菌素" + shop};
        for (int i = 0; i < names.length; i++) {
            backend.store.table("store_goods").put(new JSONObject().put("id", backend.store.nextId("store_goods", "id"))
                    .put("shop", shop).put("name", names[i]).put("price", 10 + i).put("rebate", 0).put("uom", "瓶")
                    .put("spec", "100ml").put("cid", "11").put("stype", "1").put("state", i == 2 ? 1 : 0));
        }
        backend.store.table("store_funds").put(new JSONObject().put("uid", uid).put("money", 300).put("amoney", 200)
                .put("pwd", "135790").put("drawtip", "每月可提现两次"));
        AppHost.login(backend, uid);
        return backend.store.find("store_shops", "id", shop);
    }

    /** A farmer's order at the shop, in the given state, as the backend keeps one. */
    private static JSONObject order(Backend backend, JSONObject shop, int state) throws Exception {
        int id = backend.store.nextId("store_orders", "id");
        JSONObject goods = backend.store.find("store_goods", "shop", shop.getInt("id"));
        JSONObject o = new JSONObject().put("id", id).put("uid", 1003).put("code", "XD" + id).put("state", state)
                .put("payTicket", "TK" + id).put("ctime", System.currentTimeMillis()).put("money", 20.0).put("fee", 0.0)
                .put("rebate", 0.0).put("delivery", 0).put("addr", backend.store.find("store_addresses", "id", 1))
                .put("shop", new JSONObject().put("id", shop.getInt("id")).put("name", shop.getString("name")))
                .put("lines", new JSONArray().put(new JSONObject().put("id", id * 100 + 1).put("goods", goods)
                        .put("amount", 2).put("price", 10).put("monet", 20.0).put("money", 20).put("state", 0)));
        backend.store.table("store_orders").put(o);
        return o;
    }

    /** As PushManager opens the console for a push of type 20 to a tdrole 2 user. */
    private static Activity openConsole() throws Exception {
        Activity console = Robolectric.buildActivity(AgriculturalMainActivity.class, AppHost.intent(AgriculturalMainActivity.class)).setup().get();
        AppHost.settle(2000);
        return console;
    }

    private static Activity next(Activity from, long settle) throws Exception {
        Activity a = AppHost.followNext(from);
        if (a == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing: " + AppHost.texts(from));
        AppHost.settle(settle);
        return a;
    }

    /** The view with the id in the card (list row) that shows the text. */
    private static View inCardOf(Activity a, String text, int id) {
        View v = AppHost.viewWithText(a, text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    /** Runs the pager's scroll as drawing frames would (Robolectric draws none). */
    private static void drawPager(Activity a, int id) throws Exception {
        ViewPager pager = (ViewPager) a.findViewById(id);
        for (int i = 0; i < 60; i++) {
            pager.computeScroll();
            AppHost.settle(20);
        }
    }

    private static void assertShows(Activity a, String... texts) {
        List<String> shown = AppHost.texts(a);
        for (String t : texts) assertTrue(t + " not in " + shown, shown.contains(t));
    }

    @Test
    public void consoleOpensOnTheShopsGoodsOnSale() throws Exception {
        Backend backend = AppHost.boot();
        int shop = newSeller(backend).getInt("id");
        Activity console = openConsole();
        assertShows(console, "高效氯氰菊酯" + shop + " 100ml", "代森锰锌" + shop + " 100ml");
        assertFalse(AppHost.texts(console).contains("阿维菌素" + shop + " 100ml"));
        assertFalse(AppHost.texts(console).contains("吡虫啉可湿性粉剂"));
    }

    @Test
    public void goodsTabsShowOffShelfGoodsAndPriceApplications() throws Exception {
        Backend backend = AppHost.boot();
        int shop = newSeller(backend).getInt("id");
        backend.store.find("store_goods", "name", "代森锰锌" + shop).put("apply",
                new JSONObject().put("price", 9.5).put("rebate", 0.5).put("state", 2).put("reason", "高于指导价"));
        Activity console = openConsole();
        console.findViewById(R.id.stop_layout_shop).performClick();
        AppHost.settle(1500);
        drawPager(console, R.id.framelayout_shop_manager);
        assertShows(console, "阿维菌素" + shop + " 100ml");
        assertFalse(AppHost.texts(console).contains("高效氯氰菊酯" + shop + " 100ml"));
        AppHost.settle(600);
        console.findViewById(R.id.checking_layout_shop).performClick();
        AppHost.settle(1500);
        drawPager(console, R.id.framelayout_shop_manager);
        assertShows(console, "代森锰锌" + shop + " 100ml", "9.5", "高于指导价", "未通过审核");
    }

    @Test
    public void batchOffShelfTakesTheChosenGoodsOffSale() throws Exception {
        Backend backend = AppHost.boot();
        int shop = newSeller(backend).getInt("id");
        Activity console = openConsole();
        console.findViewById(R.id.manager_layout_shop).performClick();
        Activity manager = next(console, 1500);
        inCardOf(manager, "代森锰锌" + shop + " 100ml", R.id.select_image).performClick();
        AppHost.settle(600);
        assertShows(manager, "下架");
        manager.findViewById(R.id.managet_bottom_layout).performClick();
        AppHost.settle(1500);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.store.find("store_goods", "name", "代森锰锌" + shop).getInt("state"));
        assertEquals(0, backend.store.find("store_goods", "name", "高效氯氰菊酯" + shop).getInt("state"));
        assertFalse(AppHost.texts(manager).contains("代森锰锌" + shop + " 100ml"));
    }

    @Test
    public void editingThePriceFilesAnApplicationForReview() throws Exception {
        Backend backend = AppHost.boot();
        int shop = newSeller(backend).getInt("id");
        JSONObject goods = backend.store.find("store_goods", "name", "代森锰锌" + shop);
        // as PushManager (type 10, state 2) or a refused application opens the editor
        Activity edit = AppHost.launch(AppHost.intent(EditProductActivity.class).putExtra("BUNDLE_ID", goods.getInt("id")));
        assertShows(edit, "代森锰锌" + shop, "价格不能高于厂家指导价");
        ((EditText) edit.findViewById(R.id.edit_price)).setText("12");
        ((EditText) edit.findViewById(R.id.edit_rebate)).setText("0.8");
        AppHost.tap(edit, "提交");
        AppHost.settle(1500);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(12.0, goods.getJSONObject("apply").getDouble("price"), 0.001);
        assertEquals(0, goods.getJSONObject("apply").getInt("state"));
    }

    @Test
    public void ordersTabListsPaidOrdersAndShipsOne() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject shop = newSeller(backend);
        JSONObject paid = order(backend, shop, 1);
        order(backend, shop, 0);
        Activity console = openConsole();
        console.findViewById(R.id.cart).performClick();
        AppHost.settle(1500);
        assertShows(console, "待发货", "发货");
        AppHost.tap(console, "发货");
        AppHost.settle(600);
        AppHost.shownView(console, R.id.ok).performClick();
        AppHost.settle(1500);
        assertEquals(2, paid.getInt("state"));
        assertShows(console, "等待买家确认收货");
    }

    @Test
    public void orderDetailCancelsAPaidOrder() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject o = order(backend, newSeller(backend), 1);
        // as AgriculturaCardView or PushManager (type 5) opens it
        Activity detail = AppHost.launch(AppHost.intent(AgriculturalDetailActivity.class).putExtra("id", o.getInt("id")));
        assertShows(detail, "待卖家发货");
        detail.findViewById(R.id.arg_text_dele).performClick();
        AppHost.settle(600);
        AppHost.shownView(detail, R.id.ok).performClick();
        AppHost.settle(1500);
        assertEquals(11, o.getInt("state"));
        assertShows(detail, "买家已取消订单");
    }

    @Test
    public void aReturnIsAgreedAndItsGoodsReceivedBack() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject o = order(backend, newSeller(backend), 4).put("rstate", 21);
        o.getJSONArray("lines").getJSONObject(0).put("state", 21);
        int rid = backend.store.nextId("store_returns", "id");
        JSONObject ret = new JSONObject().put("id", rid).put("code", "TH" + rid).put("oid", o.getInt("id")).put("ocode", o.getString("code"))
                .put("lid", o.getInt("id") * 100 + 1).put("state", 21).put("reason", "发错货了").put("ctime", System.currentTimeMillis())
                .put("amount", 2).put("goods", o.getJSONArray("lines").getJSONObject(0).getJSONObject("goods"));
        backend.store.table("store_returns").put(ret);
        // as AgriculturaCardView opens an order under return
        Activity detail = AppHost.launch(AppHost.intent(CancelDetailActivity.class).putExtra("id", o.getInt("id"))
                .putExtra("pathurl", "http://api.example:8088/shop/order/returndetail"));
        assertShows(detail, "退货申请中", "发错货了");
        detail.findViewById(R.id.order_text_dele).performClick();
        AppHost.settle(600);
        AppHost.shownView(detail, R.id.ok).performClick();
        AppHost.settle(1500);
        assertEquals(22, ret.getInt("state"));
        assertShows(detail, "同意退货");
        AppHost.settle(600);
        AppHost.tap(detail, "确认收货");
        AppHost.settle(600);
        AppHost.shownView(detail, R.id.ok).performClick();
        AppHost.settle(1500);
        assertEquals(24, ret.getInt("state"));
        assertEquals(24, o.getInt("rstate"));
        assertShows(detail, "退货退款已完成");
    }

    @Test
    public void sellerBalanceWithdrawsAfterThePasswordAndListsTheFlow() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject shop = newSeller(backend);
        Activity console = openConsole();
        console.findViewById(R.id.mine).performClick();
        AppHost.settle(600);
        assertShows(console, "300.00", shop.getString("name"));
        console.findViewById(R.id.user_deposit_text).performClick();
        AppHost.settle(600);
        ((EditText) console.findViewById(R.id.password)).setText("135790");
        console.findViewById(R.id.confirm).performClick();
        AppHost.settle(1500);
        Activity cash = next(console, 500);
        ((EditText) cash.findViewById(R.id.money_time)).setText("50");
        cash.findViewById(R.id.bank).performClick();
        Activity bank = next(cash, 500);
        ((EditText) bank.findViewById(R.id.card_no)).setText("6222020000000001");
        ((EditText) bank.findViewById(R.id.card_addr)).setText("农业银行寿光支行");
        ((EditText) bank.findViewById(R.id.realname)).setText("店主");
        bank.findViewById(R.id.confirm).performClick();
        AppHost.settle(1500);
        JSONObject funds = backend.store.find("store_funds", "uid", shop.getInt("uid"));
        assertEquals(150.0, funds.getDouble("amoney"), 0.001);
        assertEquals("农业银行寿光支行", funds.getJSONObject("card").getString("bankname"));
        AppHost.tap(console, "明细");
        Activity flow = next(console, 1500);
        assertShows(flow, "提现", "-50.00");
    }
}
