package com.zaldetix.xy.eshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zaldetix.xy.AppHost;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.WelcomeActivity;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.eshop.model.LuckResultModel;
import com.zaldetix.xy.eshop.model.ShopOrderModel;
import com.zaldetix.xy.eshop.ui.EntityBuyActivity;
import com.zaldetix.xy.eshop.ui.GoldRuleActivity;
import com.zaldetix.xy.eshop.ui.LuckDrawActivity;
import com.zaldetix.xy.eshop.ui.MineShopActivity;
import com.zaldetix.xy.eshop.ui.ScoreDetailActivity;
import com.zaldetix.xy.eshop.ui.ScoreHelpDetailActivity;
import com.zaldetix.xy.eshop.ui.ShopDetailInfoActivity;
import com.zaldetix.xy.eshop.ui.ShopLoginDayActivity;
import com.zaldetix.xy.store.expert.model.PayModel;
import com.zaldetix.xy.store.expert.ui.PayCenterActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** The gold mall (tab 商城) and what it leads to, on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MallJobsTest {

    @Test
    public void mallTabShowsGoldCategoriesAndGoods() throws Exception {
        Backend backend = AppHost.boot();
        newMallUser(backend, 345);
        Activity main = AppHost.launch(AppHost.intent(WelcomeActivity.class));
        click(((View) AppHost.viewWithText(main, "商城").getParent()));
        until(() -> AppHost.texts(main).contains("家用手动喷雾器"));
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.contains("345"));
        assertTrue(texts.toString(), texts.contains("实物"));
        assertTrue(texts.toString(), texts.contains("200金币"));
        assertTrue(texts.toString(), texts.contains("防虫网"));
        tap(main, "家用手动喷雾器");
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("BUNDLE_SID", 0));
    }

    @Test
    public void productExchangedForGoldBecomesAnOrder() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newMallUser(backend, 450);
        Activity detail = AppHost.openShowing(product(1), "剩余库存" + stockOf(backend, 1), 5000);
        Activity buy = buy(detail, null);
        assertTrue(buy instanceof EntityBuyActivity);
        until(() -> AppHost.texts(buy).contains("收件人：收件人" + uid));
        assertTrue(AppHost.texts(buy).toString(), AppHost.texts(buy).contains("200金币"));
        click(buy.findViewById(R.id.entity_shop_layout));
        until(() -> shadowOf(buy).peekNextStartedActivity() != null);
        assertEquals(MineShopActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
        JSONObject order = backend.store.find("eshop_orders", "uid", uid);
        assertEquals(1, order.getInt("goods_id"));
        assertEquals(2, order.getInt("state"));
        assertEquals(250, backend.store.find("eshop_accounts", "uid", uid).getInt("scores"));
    }

    @Test
    public void physicalGoodsPaidByMoneyGoToThePayCenter() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newMallUser(backend, 0);
        Activity detail = AppHost.openShowing(product(2), "立即购买", 5000);
        Activity buy = buy(detail, "2");
        until(() -> AppHost.texts(buy).contains("79.8元"));
        click(buy.findViewById(R.id.entity_shop_layout));
        until(() -> shadowOf(buy).peekNextStartedActivity() != null);
        Intent pay = shadowOf(buy).getNextStartedActivity();
        assertEquals(PayCenterActivity.class.getName(), pay.getComponent().getClassName());
        JSONObject order = backend.store.find("eshop_orders", "uid", uid);
        assertEquals(0, order.getInt("state"));
        PayModel payModel = pay.getParcelableExtra("BUNDLE_PayModel");
        assertEquals(order.getInt("id"), payModel.orderId);
        assertEquals(79.8, payModel.price, 0.001);
    }

    @Test
    public void myGoodsListOrdersAndShowShipping() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newMallUser(backend, 0);
        int shipped = addOrder(backend, uid, 3, 1);
        backend.store.find("eshop_orders", "id", shipped).put("deliverycode", "YT" + uid);
        Activity mine = AppHost.openShowing(AppHost.intent(MineShopActivity.class), "已发货", 5000);
        tap(mine, "查看物流");
        Activity logistics = AppHost.followNext(mine);
        assertTrue(AppHost.texts(logistics).toString(), AppHost.texts(logistics).contains("承运单号: YT" + uid));
        assertTrue(AppHost.texts(logistics).contains("配送中"));
    }

    @Test
    public void refusedOrderShowsTheReason() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newMallUser(backend, 0);
        int refused = addOrder(backend, uid, 5, 2);
        backend.store.find("eshop_orders", "id", refused).put("refusereason", "库存不足，已退款" + uid);
        Activity mine = AppHost.openShowing(AppHost.intent(MineShopActivity.class), "已拒绝", 5000);
        tap(mine, "查看原因");
        Activity refuse = AppHost.followNext(mine);
        assertTrue(AppHost.texts(refuse).toString(), AppHost.texts(refuse).contains("库存不足，已退款" + uid));
    }

    @Test
    public void receiverInfoCompletesAnOrder() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newMallUser(backend, 100);
        Activity buy = buy(AppHost.openShowing(product(4), "立即购买", 5000), null);
        until(() -> AppHost.texts(buy).contains("100金币"));
        click(buy.findViewById(R.id.entity_shop_layout));
        until(() -> shadowOf(buy).peekNextStartedActivity() != null);
        int open = backend.store.find("eshop_orders", "uid", uid).getInt("id");
        Activity mine = AppHost.openShowing(AppHost.intent(MineShopActivity.class), "补全信息", 5000);
        tap(mine, "补全信息");
        Activity finish = AppHost.followNext(mine);
        ((EditText) finish.findViewById(R.id.shop_invented_phone_edit)).setText("13912345678");
        click(finish.findViewById(R.id.shop_finish_layout));
        until(finish::isFinishing);
        JSONObject order = backend.store.find("eshop_orders", "id", open);
        assertEquals(2, order.getInt("state"));
        assertEquals("13912345678", order.getString("extras"));
    }

    @Test
    public void signCardMendsTheLoginStreak() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newMallUser(backend, 0);
        Activity days = AppHost.openShowing(AppHost.intent(ShopLoginDayActivity.class), "补签(1)", 5000);
        click(days.findViewById(R.id.day_bottom_layout));
        AppHost.settle(200);
        assertTrue(AppHost.texts(days).toString(), AppHost.texts(days).contains("您最近漏签的日期：2026-12-10\n补签后，连续登录的天数为5天"));
        click(popupWith(days, R.id.ok).findViewById(R.id.ok));
        until(() -> AppHost.texts(days).contains("补签(0)"));
        assertTrue(AppHost.texts(days).toString(), AppHost.texts(days).contains("5"));
        assertEquals(0, backend.store.find("eshop_accounts", "uid", uid).getInt("snum"));
        assertEquals(5, backend.store.find("eshop_accounts", "uid", uid).getInt("clogin"));
    }

    @Test
    public void goldBalanceLeadsToTheGoldHistory() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newMallUser(backend, 77);
        backend.store.table("eshop_score_log").put(new JSONObject().put("id", backend.store.nextId("eshop_score_log", "id"))
                .put("uid", uid).put("score", 7).put("title", "分享奖励" + uid).put("ctime", 1765500000));
        Activity gold = AppHost.openShowing(AppHost.intent(ScoreHelpDetailActivity.class), "77", 5000);
        click(gold.findViewById(R.id.gold_rule));
        Activity history = AppHost.followNext(gold);
        until(() -> AppHost.texts(history).contains("分享奖励" + uid));
        assertTrue(AppHost.texts(history).contains("+7"));
    }

    @Test
    public void goldSummaryOpensTheRulePage() throws Exception {
        Backend backend = AppHost.boot();
        newMallUser(backend, 66);
        Activity detail = AppHost.openShowing(AppHost.intent(ScoreDetailActivity.class), "66", 5000);
        click(detail.findViewById(R.id.gold_info_image));
        Intent rule = shadowOf(detail).getNextStartedActivity();
        assertEquals(GoldRuleActivity.class.getName(), rule.getComponent().getClassName());
        assertEquals("http://api.mall.example:8088/h5/shopmall/scorerule", rule.getStringExtra("BUNDLE_ESHOP"));
    }

    @Test
    public void aRefreshOfGoldHistoryThatFailsClosesTheHeader() throws Exception {
        Backend backend = AppHost.boot();
        newMallUser(backend, 66);
        ScoreDetailActivity detail = (ScoreDetailActivity) AppHost.openShowing(AppHost.intent(ScoreDetailActivity.class), "66", 5000);
        PullRefreshLayout layout = detail.findViewById(R.id.listview);
        AppHost.offline(backend, () -> {
            // as a pull past the header does
            layout.setRefreshing(true);
            detail.loadDetails(true);
            AppHost.settle(1500);
        });
        assertFalse(layout.isLoading());
    }

    @Test
    public void luckyDrawPrizesSendAPhoneEach() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newMallUser(backend, 0);
        int gid = backend.store.nextId("eshop_goods", "id");
        backend.store.table("eshop_goods").put(new JSONObject().put("id", gid).put("name", "话费10元").put("type", 3)
                .put("paytype", 3).put("stock", 10).put("pics", new JSONArray()).put("picUrls", new JSONArray())
                .put("picThumbs", new JSONArray()));
        int won = addOrder(backend, uid, 4, gid);
        LuckResultModel prize = new LuckResultModel();
        prize.order = new ShopOrderModel(new JSONObject().put("id", won).put("amount", 1)
                .put("goods", backend.store.find("eshop_goods", "id", gid)));
        prize.message = "恭喜您抽中";
        prize.won = true;
        ArrayList<LuckResultModel> prizes = new ArrayList<>();
        prizes.add(prize);
        Activity draw = AppHost.openShowing(AppHost.intent(LuckDrawActivity.class)
                .putParcelableArrayListExtra("BUNDLE_LUCK_LIST", prizes).putExtra("BUNDLE_TYPE", true), "话费10元*1", 3000);
        ((EditText) draw.findViewById(R.id.shop_invented_phone_edit)).setText("13700001111");
        click(draw.findViewById(R.id.invented_shop_layout));
        until(() -> shadowOf(draw).peekNextStartedActivity() != null);
        assertEquals(MineShopActivity.class.getName(), shadowOf(draw).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13700001111", backend.store.find("eshop_orders", "id", won).getString("extras"));
    }

    @Test
    public void goodsBeyondTheGoldCannotBeBought() throws Exception {
        Backend backend = AppHost.boot();
        int uid = newMallUser(backend, 10);
        Activity detail = AppHost.openShowing(product(1), "金币不足", 5000);
        tap(detail, "金币不足");
        assertEquals("您没有权限购买此商品", ShadowToast.getTextOfLatestToast());
        assertEquals(null, backend.store.find("eshop_orders", "uid", uid));
    }

    /** A new user with the given gold, a login streak, a make-up card and a default address, signed in. */
    static int newMallUser(Backend backend, int gold) throws Exception {
        int uid = backend.store.nextId("users", "id");
        backend.store.table("users").put(new JSONObject().put("id", uid).put("name", "买家" + uid)
                .put("phone", "139" + (10000000 + uid)).put("utype", 1));
        backend.store.table("eshop_accounts").put(new JSONObject().put("uid", uid).put("scores", gold)
                .put("clogin", 2).put("qianld", 5).put("prelogintime", "2026-12-10").put("snum", 1));
        backend.store.table("store_addresses").put(new JSONObject().put("id", backend.store.nextId("store_addresses", "id"))
                .put("uid", uid).put("contact", "收件人" + uid).put("tel", "13900000000").put("province", "北京市")
                .put("city", "北京市").put("district", "海淀区").put("addr", "中关村大街27号").put("isdef", true));
        AppHost.login(backend, uid);
        return uid;
    }

    /** The product page as a mall card opens it. */
    private static Intent product(int id) {
        return AppHost.intent(ShopDetailInfoActivity.class).putExtra("BUNDLE_SID", id);
    }

    /** Taps 立即购买, types the amount (if any) into the popup and confirms; answers the order screen. */
    private static Activity buy(Activity detail, String amount) throws Exception {
        tap(detail, "立即购买");
        AppHost.settle(200);
        View popup = popupWith(detail, R.id.num);
        if (amount != null) ((EditText) popup.findViewById(R.id.num)).setText(amount);
        click(popup.findViewById(R.id.shop_info_bottom_layout));
        until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        return AppHost.followNext(detail);
    }

    /** The popup shown over the activity that holds the view id. */
    static View popupWith(Activity activity, int id) {
        ViewGroup content = ((BaseActivity) activity).getContentView();
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i).findViewById(id) != null) return content.getChildAt(i);
        }
        throw new AssertionError("no popup holds " + id);
    }

    /** An order of the user in the given state for one piece of the goods; answers its id. */
    private static int addOrder(Backend backend, int uid, int state, int goodsId) throws Exception {
        int id = backend.store.nextId("eshop_orders", "id");
        backend.store.table("eshop_orders").put(new JSONObject().put("id", id).put("uid", uid).put("code", "T" + id)
                .put("state", state).put("amount", 1).put("paytype", 1).put("scores", 10).put("goods_id", goodsId));
        return id;
    }

    private static int stockOf(Backend backend, int goodsId) throws Exception {
        return backend.store.find("eshop_goods", "id", goodsId).getInt("stock");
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
}
