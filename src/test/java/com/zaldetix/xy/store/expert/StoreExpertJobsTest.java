package com.zaldetix.xy.store.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.AddressManager2;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.store.expert.model.AddressModel;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zaldetix.xy.store.expert.ui.AddressEditctivity;
import com.zaldetix.xy.store.expert.ui.CancelDetailActivity;
import com.zaldetix.xy.store.expert.ui.CompositionSearchActivity;
import com.zaldetix.xy.store.expert.ui.OrderDetailActivity;
import com.zaldetix.xy.store.expert.ui.OrderListActivity;
import com.zaldetix.xy.store.expert.ui.PayOrderListActivity;
import com.zaldetix.xy.store.expert.ui.ReturnOrdersListActivity;
import com.zaldetix.xy.wxapi.WXPayEntryActivity;
import com.zaldetix.xy.store.expert.ui.PreOrderListActivity;
import com.zaldetix.xy.store.expert.ui.ProductDetailActivity;
import com.zaldetix.xy.store.expert.ui.StoreCartActivity;
import com.zaldetix.xy.store.expert.ui.StoreSearchActivity;
import com.zaldetix.xy.store.expert.ui.StoreMainActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** The expert market's jobs, from the screens their starters open, on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class StoreExpertJobsTest {

    /** As SpQuestionChatActivity (开具解决方案) does: the farmer's address, then the market. */
    private static Activity openMarket(Backend backend, int uid) throws Exception {
        AppHost.login(backend, uid);
        JSONObject addr = backend.store.find("store_addresses", "uid", uid);
        AddressManager2.getInstance().setAddress(new AddressModel(addr));
        Intent intent = AppHost.intent(StoreMainActivity.class);
        intent.putExtra("BUNDLE_QID", 7);
        intent.putExtra("BUNDLE_MSGID", 70);
        intent.putExtra("BUNDLE_UID", 1002);
        return AppHost.launch(intent);
    }

    /** Creates the activity of the given class among those the activity (or application) started. */
    private static Activity started(android.content.ContextWrapper from, Class<? extends Activity> cls) throws Exception {
        for (Intent next; (next = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
                : shadowOf((android.app.Application) from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                return Robolectric.buildActivity(cls, next).setup().get();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " started");
    }

    @Test
    public void marketHomeShowsCategoriesAndGoodsOnSaleNearTheAddress() throws Exception {
        Backend backend = AppHost.boot();
        Activity market = openMarket(backend, 1001);
        List<String> texts = AppHost.texts(market);
        assertTrue(texts.toString(), texts.contains("杀虫剂"));
        assertTrue(texts.toString(), texts.contains("吡虫啉可湿性粉剂"));
        assertFalse(texts.toString(), texts.contains("吡虫啉乳油"));
        assertTrue(backend.seen.contains("api.store.example/market/more"));
    }

    /** A farmer of this test's own with an address of their own, signed in. */
    private static int newFarmer(Backend backend) throws Exception {
        int uid = backend.store.nextId("users", "id");
        backend.store.table("users").put(new JSONObject().put("id", uid).put("name", "买家" + uid)
                .put("phone", "139" + (10000000 + uid)).put("utype", 1));
        JSONObject addr = new JSONObject(backend.store.find("store_addresses", "id", 1).toString())
                .put("id", backend.store.nextId("store_addresses", "id")).put("uid", uid).put("contact", "买家" + uid);
        backend.store.table("store_addresses").put(addr);
        AppHost.login(backend, uid);
        AddressManager2.getInstance().setAddress(new AddressModel(addr));
        return uid;
    }

    private static int count(Backend backend, String table, int uid) throws Exception {
        int n = 0;
        for (int i = 0; i < backend.store.table(table).length(); i++) {
            if (backend.store.table(table).getJSONObject(i).optInt("uid") == uid) n++;
        }
        return n;
    }

    private static Intent withIds(Intent intent) {
        return intent.putExtra("BUNDLE_QID", 7).putExtra("BUNDLE_MSGID", 70).putExtra("BUNDLE_UID", 1002);
    }

    private static Activity next(Activity from, long settle) throws Exception {
        Activity a = AppHost.followNext(from);
        if (a == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing: " + AppHost.texts(from));
        AppHost.settle(settle);
        return a;
    }

    private static void assertShows(Activity a, String... texts) {
        List<String> shown = AppHost.texts(a);
        for (String t : texts) assertTrue(t + " not in " + shown, shown.contains(t));
    }

    @Test
    public void searchFindsGoodsByNameAndCatalogueEntriesByIngredient() throws Exception {
        Backend backend = AppHost.boot();
        newFarmer(backend);
        Activity search = AppHost.launch(withIds(AppHost.intent(StoreSearchActivity.class)));
        ((EditText) search.findViewById(R.id.search_search_text)).setText("多菌灵");
        search.findViewById(R.id.search_product).performClick();
        assertShows(next(search, 1500), "多菌灵悬浮剂");
        AppHost.settle(600);
        search.findViewById(R.id.search_composition).performClick();
        assertShows(next(search, 1500), "多菌灵");
    }

    @Test
    public void productDetailAddsTheChosenAmountToTheCart() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newFarmer(backend);
        // as PushManager (type 10) opens a product
        Activity detail = AppHost.launch(AppHost.intent(ProductDetailActivity.class).putExtra("BUNDLE_PID", 3002));
        assertShows(detail, "多菌灵悬浮剂");
        detail.findViewById(R.id.add_cart).performClick();
        ((EditText) detail.findViewById(R.id.num)).setText("2");
        detail.findViewById(R.id.add).performClick();
        detail.findViewById(R.id.submit).performClick();
        AppHost.settle(1500);
        Activity cart = next(detail, 1500);
        assertTrue(cart instanceof StoreCartActivity);
        assertShows(cart, "多菌灵悬浮剂", "×3");
        JSONObject line = backend.store.find("store_cart", "uid", uid);
        assertEquals(3002, line.getInt("gid"));
        assertEquals(3, line.getInt("amount"));
    }

    @Test
    public void cartCheckoutSplitsByShopWithTotalsFromTheBackend() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newFarmer(backend);
        backend.store.table("store_cart").put(new JSONObject().put("id", backend.store.nextId("store_cart", "id")).put("uid", uid).put("gid", 3001).put("amount", 2));
        backend.store.table("store_cart").put(new JSONObject().put("id", backend.store.nextId("store_cart", "id")).put("uid", uid).put("gid", 3002).put("amount", 1));
        Activity cart = AppHost.launch(withIds(AppHost.intent(StoreCartActivity.class)));
        assertShows(cart, "吡虫啉可湿性粉剂", "多菌灵悬浮剂");
        cart.findViewById(R.id.check_all).performClick();
        AppHost.settle(600);
        assertShows(cart, "43.00");
        cart.findViewById(R.id.submit).performClick();
        AppHost.settle(1500);
        Activity pre = next(cart, 1000);
        assertTrue(pre instanceof PreOrderListActivity);
        // 2 x 12.5 + 18, and the shop's fee of 5 as one line does not ship free
        assertShows(pre, "48.00", "含运费5.0元", "共3件商品  合计");
    }

    @Test
    public void buyNowConfirmsOneOrderAShopAndOpensItsPayment() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newFarmer(backend);
        Activity detail = AppHost.launch(withIds(AppHost.intent(ProductDetailActivity.class)).putExtra("BUNDLE_PID", 3001));
        detail.findViewById(R.id.buy).performClick();
        ((EditText) detail.findViewById(R.id.num)).setText("4");
        detail.findViewById(R.id.submit).performClick();
        AppHost.settle(1500);
        Activity pre = next(detail, 1000);
        assertShows(pre, "50.00", "× 4");
        pre.findViewById(R.id.submit).performClick();
        AppHost.settle(1500);
        JSONObject order = backend.store.find("store_orders", "uid", uid);
        assertEquals(50.0, order.getDouble("money"), 0.001);
        assertEquals(0, order.getInt("state"));
        assertEquals(7, order.getInt("qid"));
        Activity pay = started(pre, PayOrderListActivity.class);
        AppHost.settle(1500);
        assertShows(pay, "确认解决方案", "50.00", "吡虫啉可湿性粉剂");
    }

    @Test
    public void deliveryChoiceAsksTheBackendForTheFee() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newFarmer(backend);
        Activity detail = AppHost.launch(AppHost.intent(ProductDetailActivity.class).putExtra("BUNDLE_PID", 3002));
        detail.findViewById(R.id.buy).performClick();
        ((EditText) detail.findViewById(R.id.num)).setText("1");
        detail.findViewById(R.id.submit).performClick();
        AppHost.settle(1500);
        Activity pre = next(detail, 1000);
        assertShows(pre, "23.00", "含运费5.0元");
        AppHost.tap(pre, "送货上门");
        Activity way = next(pre, 500);
        way.findViewById(R.id.state_self_text).performClick();
        AppHost.settle(600);
        AppHost.tap(way, "提交");
        AppHost.settle(1500);
        assertTrue(way.isFinishing());
        assertShows(pre, "18.00", "含运费0.0元");
        // the order's totals at the bottom follow the shop's new fee
        assertEquals("18.00", ((android.widget.TextView) pre.findViewById(R.id.bottom_layout).findViewById(R.id.price)).getText().toString());
        assertEquals("含运费0.00元", ((android.widget.TextView) pre.findViewById(R.id.fee)).getText().toString());
        assertTrue(backend.seen.contains("app.example/customer/order/submit/calcfee"));
    }

    /** A 满20减5 coupon of the farmer's, usable from now on; answers its id. */
    private static int coupon(Backend backend, int uid) throws Exception {
        int cp = backend.store.nextId("store_coupons", "id");
        backend.store.table("store_coupons").put(new JSONObject().put("id", cp).put("uid", uid).put("title", "满20减5").put("desc", "满20元可用")
                .put("money", 5).put("minmoney", 20).put("stime", 1765000000000L).put("etime", 1900000000000L).put("state", 0));
        return cp;
    }

    /** Buys 2 x goods 3001 now from its detail page; answers the pre-order screen. */
    private static Activity preOrderOfTwo() throws Exception {
        Activity detail = AppHost.launch(AppHost.intent(ProductDetailActivity.class).putExtra("BUNDLE_PID", 3001));
        detail.findViewById(R.id.buy).performClick();
        ((EditText) detail.findViewById(R.id.num)).setText("2");
        detail.findViewById(R.id.submit).performClick();
        AppHost.settle(1500);
        return next(detail, 1000);
    }

    @Test
    public void aCouponChosenForThePreOrderIsUsedByTheOrder() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newFarmer(backend);
        int cp = coupon(backend, uid);
        Activity pre = preOrderOfTwo();
        assertShows(pre, "1张可用");
        AppHost.tap(pre, "1张可用");
        Activity coupons = next(pre, 1500);
        assertShows(coupons, "满20减5");
        AppHost.tap(coupons, "满20减5");
        AppHost.settle(600);
        assertShows(pre, "已选择");
        pre.findViewById(R.id.submit).performClick();
        AppHost.settle(1500);
        JSONObject order = backend.store.find("store_orders", "uid", uid);
        assertEquals(20.0, order.getDouble("money"), 0.001);
        assertEquals(2, backend.store.find("store_coupons", "id", cp).getInt("state"));
    }

    @Test
    public void aCouponDeselectedOnTheCouponScreenIsNotUsed() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newFarmer(backend);
        int cp = coupon(backend, uid);
        Activity pre = preOrderOfTwo();
        AppHost.tap(pre, "1张可用");
        AppHost.tap(next(pre, 1500), "满20减5");
        AppHost.settle(600);
        AppHost.tap(pre, "已选择");
        AppHost.tap(next(pre, 1500), "满20减5");
        AppHost.settle(600);
        pre.findViewById(R.id.submit).performClick();
        AppHost.settle(1500);
        assertEquals(25.0, backend.store.find("store_orders", "uid", uid).getDouble("money"), 0.001);
        assertEquals(0, backend.store.find("store_coupons", "id", cp).getInt("state"));
    }

    /** An order of the farmer's as the backend keeps one: 2 x goods 3001 at 12.5 from shop 501. */
    private static JSONObject order(Backend backend, int uid, int state) throws Exception {
        int id = backend.store.nextId("store_orders", "id");
        JSONObject shop = backend.store.find("store_shops", "id", 501);
        JSONObject o = new JSONObject().put("id", id).put("uid", uid).put("code", "XD" + id).put("state", state)
                .put("payTicket", "TK" + id).put("ctime", System.currentTimeMillis()).put("money", 25.0).put("fee", 0.0)
                .put("rebate", 0.0).put("delivery", 0).put("csp", "4000000000").put("addr", backend.store.find("store_addresses", "uid", uid))
                .put("shop", new JSONObject().put("id", 501).put("name", shop.getString("name")).put("phone", shop.getString("phone")))
                .put("lines", new JSONArray().put(new JSONObject().put("id", id * 100 + 1).put("goods", backend.store.find("store_goods", "id", 3001))
                        .put("amount", 2).put("price", 12.5).put("monet", 25.0).put("money", 25.0).put("state", 0)));
        backend.store.table("store_orders").put(o);
        return o;
    }

    private static Intent payOrderList(JSONObject order) throws Exception {
        // as SpQuestionChatActivity (去结算) opens the solution's payment
        return withIds(AppHost.intent(PayOrderListActivity.class)).putExtra("BUNDLE_PAY_TICKET", order.getString("payTicket"));
    }

    @Test
    public void payableOrderListShowsTheTicketsOrdersAndCancelsThem() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject order = order(backend, newFarmer(backend), 0);
        Activity list = AppHost.launch(payOrderList(order));
        assertShows(list, "吡虫啉可湿性粉剂", "25.00", "寿光丰收农资店");
        list.findViewById(R.id.cancel).performClick();
        AppHost.settle(600);
        AppHost.shownView(list, R.id.ok).performClick();
        AppHost.settle(1500);
        assertEquals(11, order.getInt("state"));
        assertTrue(list.isFinishing());
        assertEquals("订单取消成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payAnswersUnpaidUntilThePayServiceIsToldToPay() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject order = order(backend, newFarmer(backend), 0);
        Activity list = AppHost.launch(payOrderList(order));
        list.findViewById(R.id.pay).performClick();
        Activity center = next(list, 600);
        assertShows(center, "收银台", "25.00");
        // Alipay: unpaid, then paid by the test's own call
        center.findViewById(R.id.alipay).performClick();
        AppHost.settle(1500);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(PayTask.getOrders().get(PayTask.getOrders().size() - 1).contains(order.getString("payTicket")));
        PayTask.answerNextPayPaid();
        center.findViewById(R.id.alipay).performClick();
        AppHost.settle(1500);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(center.isFinishing());
        // Alipay told the backend: the order is paid, and the list opened next says so
        assertEquals(1, order.getInt("state"));
        Activity paid = next(center, 1500);
        assertEquals(PayOrderListActivity.class, paid.getClass());
        assertShows(paid, "已支付");
        // WeChat Pay, for another order: the answer comes back through WXPayEntryActivity
        JSONObject second = order(backend, order.getInt("uid"), 0);
        list = AppHost.launch(payOrderList(second));
        list.findViewById(R.id.pay).performClick();
        Activity again = next(list, 600);
        again.findViewById(R.id.weixin).performClick();
        AppHost.settle(1500);
        Activity answer = started(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
        AppHost.settle(300);
        assertEquals("微信支付失败", ShadowToast.getTextOfLatestToast());
        WXAPIFactory.answerNextPayPaid();
        AppHost.settle(600);
        again.findViewById(R.id.weixin).performClick();
        AppHost.settle(1500);
        answer = started(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
        AppHost.settle(300);
        assertEquals(PayOrderListActivity.class.getName(), shadowOf(answer).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, second.getInt("state"));
        // the pay link shared to WeChat for someone else to pay
        AppHost.settle(300);
        int sent = WXAPIFactory.getSentRequests().size();
        list.findViewById(R.id.yaoqing).performClick();
        AppHost.settle(1500);
        assertTrue(backend.seen.contains("api.store.example/customer/order/payurl"));
        assertEquals(sent + 1, WXAPIFactory.getSentRequests().size());
    }

    @Test
    public void myOrdersOpenOnTheUnpaidOnes() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newFarmer(backend);
        order(backend, uid, 0);
        order(backend, uid, 2);
        Activity market = AppHost.launch(withIds(AppHost.intent(StoreMainActivity.class)));
        market.findViewById(R.id.user_orders_text).performClick();
        Activity orders = next(market, 1500);
        assertTrue(orders instanceof OrderListActivity);
        List<String> shown = AppHost.texts(orders);
        assertTrue(shown.toString(), shown.contains("等待付款"));
        assertFalse(shown.toString(), shown.contains("卖家已发货"));
    }

    @Test
    public void orderDetailConfirmsReceiptOfAShippedOrder() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject order = order(backend, newFarmer(backend), 2);
        // as OrderCardView opens an order
        Activity detail = AppHost.launch(AppHost.intent(OrderDetailActivity.class).putExtra("id", order.getInt("id")));
        assertShows(detail, "确认收货", "吡虫啉可湿性粉剂", "25.00");
        AppHost.tap(detail, "确认收货");
        AppHost.settle(600);
        AppHost.shownView(detail, R.id.ok).performClick();
        AppHost.settle(1500);
        assertEquals(3, order.getInt("state"));
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCompletedOrderLineIsReturnedWithAReasonAndItsReturnShown() throws Exception {
        Backend backend = AppHost.boot();
        JSONObject order = order(backend, newFarmer(backend), 12);
        Activity detail = AppHost.launch(AppHost.intent(OrderDetailActivity.class).putExtra("id", order.getInt("id")));
        AppHost.tap(detail, "退货");
        Activity lines = next(detail, 600);
        assertTrue(lines instanceof ReturnOrdersListActivity);
        lines.findViewById(R.id.order_text_return).performClick();
        Activity apply = next(lines, 600);
        ((EditText) apply.findViewById(R.id.cancel_text_view)).setText("药效不对");
        AppHost.tap(apply, "提交");
        AppHost.settle(1500);
        JSONObject ret = backend.store.find("store_returns", "oid", order.getInt("id"));
        assertEquals("药效不对", ret.getString("reason"));
        assertEquals(order.getJSONArray("lines").getJSONObject(0).getInt("id"), ret.getInt("lid"));
        assertEquals(4, order.getInt("state"));
        Activity shown = next(apply, 1500);
        assertTrue(shown instanceof CancelDetailActivity);
        assertShows(shown, "退货详情");
        assertShows(shown, "退货申请中", "药效不对");
    }

    /** The market opened on its 我 tab, for a farmer with funds of their own (password 246810). */
    private static Activity openMine(Backend backend, int uid) throws Exception {
        backend.store.table("store_funds").put(new JSONObject().put("uid", uid).put("money", 80).put("amoney", 60)
                .put("pwd", "246810").put("drawtip", "每月可提现两次"));
        Activity market = AppHost.launch(withIds(AppHost.intent(StoreMainActivity.class)));
        market.findViewById(R.id.mine).performClick();
        AppHost.settle(300);
        return market;
    }

    @Test
    public void addressListSetsTheDefaultAndDeletes() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newFarmer(backend);
        JSONObject second = new JSONObject(backend.store.find("store_addresses", "uid", uid).toString())
                .put("id", backend.store.nextId("store_addresses", "id")).put("contact", "老王媳妇").put("isdef", false);
        backend.store.table("store_addresses").put(second);
        Activity mine = openMine(backend, uid);
        mine.findViewById(R.id.user_address_text).performClick();
        Activity list = next(mine, 1500);
        assertShows(list, "老王媳妇", "默认地址", "设为默认");
        AppHost.tap(list, "设为默认");
        AppHost.settle(600);
        AppHost.tap(list, "提交");
        AppHost.settle(1500);
        assertTrue(second.getBoolean("isdef"));
        assertFalse(backend.store.find("store_addresses", "contact", "买家" + uid).getBoolean("isdef"));
        assertTrue(list.isFinishing());
        mine.findViewById(R.id.user_address_text).performClick();
        list = next(mine, 1500);
        list.findViewById(R.id.set_delete_address_text).performClick();
        AppHost.settle(600);
        AppHost.shownView(list, R.id.ok).performClick();
        AppHost.settle(1500);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(backend, "store_addresses", uid));
    }

    @Test
    public void aDeleteThatTheServerRefusesDropsTheSpinner() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newFarmer(backend);
        Activity mine = openMine(backend, uid);
        mine.findViewById(R.id.user_address_text).performClick();
        Activity list = next(mine, 1500);
        backend.store.remove("store_addresses", "uid", uid);
        list.findViewById(R.id.set_delete_address_text).performClick();
        AppHost.settle(600);
        AppHost.shownView(list, R.id.ok).performClick();
        AppHost.settle(1500);
        assertEquals("地址不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(((BaseActivity) list).canRequest());
    }

    @Test
    public void anAddressIsEditedThroughTheEditor() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newFarmer(backend);
        JSONObject addr = backend.store.find("store_addresses", "uid", uid);
        // as AddressCardView (修改) opens it
        Activity edit = AppHost.launch(AppHost.intent(AddressEditctivity.class).putExtra("title", "修改地址")
                .putExtra("address", new AddressModel(addr)));
        ((EditText) edit.findViewById(R.id.recipients_name_edit)).setText("王大哥");
        ((EditText) edit.findViewById(R.id.address_expre_edit)).setText("洛城街道西斟灌村8号");
        AppHost.tap(edit, "提交");
        AppHost.settle(1500);
        assertEquals("地址修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("王大哥", addr.getString("contact"));
        assertEquals("洛城街道西斟灌村8号", addr.getString("addr"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void withdrawingNeedsThePayPasswordAndLowersTheBalance() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newFarmer(backend);
        Activity mine = openMine(backend, uid);
        assertShows(mine, "80.00");
        mine.findViewById(R.id.user_deposit_text).performClick();
        AppHost.settle(600);
        ((EditText) mine.findViewById(R.id.password)).setText("111111");
        mine.findViewById(R.id.confirm).performClick();
        AppHost.settle(1500);
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(mine).getNextStartedActivity());
        ((EditText) mine.findViewById(R.id.password)).setText("246810");
        mine.findViewById(R.id.confirm).performClick();
        AppHost.settle(1500);
        Activity cash = next(mine, 500);
        assertShows(cash, "本次最多可提现金额60.00元");
        ((EditText) cash.findViewById(R.id.money_time)).setText("25");
        cash.findViewById(R.id.alipay).performClick();
        Activity alipay = next(cash, 500);
        ((EditText) alipay.findViewById(R.id.account)).setText("wang@example.com");
        ((EditText) alipay.findViewById(R.id.realname)).setText("王老五");
        alipay.findViewById(R.id.confirm).performClick();
        AppHost.settle(1500);
        JSONObject funds = backend.store.find("store_funds", "uid", uid);
        assertEquals(55.0, funds.getDouble("money"), 0.001);
        assertEquals("wang@example.com", funds.getJSONObject("alipay").getString("account"));
        assertTrue(next(alipay, 500).getClass().getSimpleName().equals("CashResultActivity"));
    }

    @Test
    public void moneyFlowListsTheUsersOwnEntries() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newFarmer(backend);
        backend.store.table("store_flow").put(new JSONObject().put("id", backend.store.nextId("store_flow", "id")).put("uid", uid)
                .put("intro", "方案奖励").put("ctime", System.currentTimeMillis()).put("money", "6.00").put("state", 1));
        Activity mine = openMine(backend, uid);
        AppHost.tap(mine, "明细");
        Activity flow = next(mine, 1500);
        assertShows(flow, "方案奖励", "+6.00");
        assertFalse(AppHost.texts(flow).contains("订单返利"));
    }

    @Test
    public void aCatalogueEntryListsItsGoodsByShop() throws Exception {
        Backend backend = AppHost.boot();
        newFarmer(backend);
        // as StoreSearchActivity opens the ingredient search, whose entries open their goods
        Activity entries = AppHost.launch(withIds(AppHost.intent(CompositionSearchActivity.class)).putExtra("BUNDLE_SEARCH_TEXT", "吡虫啉"));
        AppHost.tap(entries, "吡虫啉");
        Activity goods = next(entries, 1500);
        assertShows(goods, "吡虫啉可湿性粉剂", "寿光丰收农资店");
        assertFalse(AppHost.texts(goods).contains("多菌灵悬浮剂"));
    }

    @Test
    public void theSellersStorePageListsItsGoodsByCategory() throws Exception {
        Backend backend = AppHost.boot();
        newFarmer(backend);
        Activity detail = AppHost.launch(withIds(AppHost.intent(ProductDetailActivity.class)).putExtra("BUNDLE_PID", 3002));
        detail.findViewById(R.id.shop).performClick();
        Activity store = next(detail, 1500);
        store.findViewById(R.id.tab_text_nongyao).performClick();
        AppHost.settle(1000);
        assertShows(store, "多菌灵悬浮剂 40%*200ml", "吡虫啉可湿性粉剂 10%*20g");
        assertFalse(AppHost.texts(store).contains("吡虫啉乳油 5%*100ml"));
    }
}
