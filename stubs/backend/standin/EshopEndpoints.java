/*
 * The stand-in server's endpoints for one area of the app (see Backend, Endpoints). Each handler
 * is written from the app code that calls it.
 *
 * The gold mall (app package eshop; requests of encrypt type 1, so registered sealed): tables
 * eshop_categories, eshop_banners, eshop_goods (ProductModel rows), eshop_accounts (a user's gold,
 * login streak and make-up cards), eshop_score_log (gold history) and eshop_orders (rows that name
 * their goods by goods_id and their address by addrid, answered as ShopOrderModel reads them).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

final class EshopEndpoints {

    private static final String MALL = "api.mall.example/shopmall/";
    private static final String RULE_URL = "http://api.mall.example:8088/h5/shopmall/scorerule";

    private EshopEndpoints() {
    }

    static void register(final Backend b) {
        final Backend.Store s = b.store;

        // eshop.request.UserInfoRequest (ShopFragment): the header (gold, login days, banners,
        // categories) and a page of the goods of category cid (0: all).
        b.onSealed(MALL + "info", req -> {
            JSONObject acc = account(s, req);
            int cid = req.intParam("cid", 0);
            JSONArray all = s.table("eshop_goods"), goods = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (cid == 0 || all.getJSONObject(i).optInt("category_id") == cid) goods.put(goods(s, all.getJSONObject(i), acc));
            }
            JSONObject header = new JSONObject()
                    .put("scores", new JSONObject().put("total", acc.optInt("scores")).put("clogin", acc.optInt("clogin")))
                    .put("banners", s.table("eshop_banners")).put("categories", s.table("eshop_categories"));
            return page(goods, req, "goods").put("header", header);
        });

        // eshop.request.GoodsDetailRequest (ShopDetailInfoActivity): goods goods_id, with whether
        // this user may buy it and, when not, why.
        b.onSealed(MALL + "goods/detail", req -> {
            JSONObject g = s.find("eshop_goods", "id", req.intParam("goods_id", 0));
            return g == null ? Backend.error(1, "商品不存在") : Backend.ok().put("goods", goods(s, g, account(s, req)));
        });

        // eshop.request.ToBuyRequest (AddCartPopup): the preorder of amount pieces of goods_id, with
        // the user's default address.
        b.onSealed(MALL + "tobuy", req -> {
            JSONObject acc = account(s, req), g = s.find("eshop_goods", "id", req.intParam("goods_id", 0));
            int amount = req.intParam("amount", 0);
            if (acc.optInt("uid") == 0) return Backend.error(2, "请先登录");
            if (g == null || amount <= 0 || amount > g.optInt("stock")) return Backend.error(1, "库存不足");
            JSONObject addr = null;
            JSONArray addrs = s.table("store_addresses");
            for (int i = 0; i < addrs.length(); i++) {
                JSONObject a = addrs.getJSONObject(i);
                if (a.optInt("uid") == acc.optInt("uid") && (addr == null || a.optBoolean("isdef"))) addr = a;
            }
            JSONObject pre = new JSONObject().put("id", 0).put("amount", amount).put("paytype", g.optInt("paytype"))
                    .put("money", StoreEndpoints.cents(g.optDouble("money") * amount)).put("scores", g.optInt("scores") * amount)
                    .put("addrid", addr == null ? 0 : addr.optInt("id")).put("goods_id", g.optInt("id"));
            return Backend.ok().put("preorder", order(s, pre));
        });

        // eshop.request.ConfirmOrderRequest (EntityBuyActivity): the order. Gold pays at once: goods
        // to post wait for shipping (2), a make-up card is added to the account (1, done), other
        // goods recharged automatically wait for the phone number to top up (4, 信息不完全, which
        // ShopFinishInfoActivity sends). Money leaves the order waiting for payment for 30 min.
        b.onSealed(MALL + "submit/confirm", req -> {
            JSONObject acc = account(s, req), g = s.find("eshop_goods", "id", req.intParam("goods_id", 0));
            int amount = req.intParam("amount", 0);
            if (acc.optInt("uid") == 0) return Backend.error(2, "请先登录");
            if (g == null || amount <= 0 || amount > g.optInt("stock")) return Backend.error(1, "库存不足");
            if (g.optInt("type") == 1 && s.find("store_addresses", "id", req.intParam("addrid", 0)) == null) {
                return Backend.error(1, "请填写地址");
            }
            int cost = g.optInt("scores") * amount, payType = g.optInt("paytype");
            if (payType == 1 && acc.optInt("scores") < cost) return Backend.error(1, "金币不足");
            int id = s.nextId("eshop_orders", "id");
            JSONObject o = new JSONObject().put("id", id).put("uid", acc.optInt("uid"))
                    .put("code", String.format("E%d%04d", System.currentTimeMillis() / 1000, id))
                    .put("amount", amount).put("paytype", payType).put("goods_id", g.optInt("id"))
                    .put("money", StoreEndpoints.cents(g.optDouble("money") * amount)).put("scores", cost).put("addrid", req.intParam("addrid", 0));
            if (payType == 1) {
                acc.put("scores", acc.optInt("scores") - cost);
                log(s, acc.optInt("uid"), -cost, "兑换" + g.optString("name"));
                deliver(s, o);
            } else {
                o.put("state", 0).put("duration", 1800).put("payticket", "eshop-" + id);
            }
            g.put("stock", g.optInt("stock") - amount);
            s.table("eshop_orders").put(o);
            return Backend.ok().put("scores", acc.optInt("scores")).put("order", order(s, o));
        });

        // eshop.request.MineGoodsRequest (MineShopActivity): the user's orders, newest first.
        b.onSealed(MALL + "goods/mine", req -> {
            JSONObject acc = account(s, req);
            JSONArray all = s.table("eshop_orders"), list = new JSONArray();
            for (int i = all.length() - 1; i >= 0; i--) {
                if (acc.optInt("uid") != 0 && all.getJSONObject(i).optInt("uid") == acc.optInt("uid")) list.put(order(s, all.getJSONObject(i)));
            }
            return page(list, req, "list");
        });

        // eshop.request.OrderDetailRequest (LogisticsActivity, ShopRefuseActivity): order id of the user.
        b.onSealed(MALL + "order/detail", req -> {
            JSONObject o = s.find("eshop_orders", "id", req.intParam("id", 0));
            if (o == null || o.optInt("uid") != account(s, req).optInt("uid")) return Backend.error(1, "订单不存在");
            return Backend.ok().put("order", order(s, o));
        });

        // eshop.request.AddInfoRequest (ShopFinishInfoActivity, LuckDrawActivity): the phone number
        // (extras) each order of oids needs; the orders then wait for delivery.
        b.onSealed(MALL + "submit/addinfo", req -> {
            String[] oids = req.param("oids", "").split(","), phones = req.param("extras", "").split(",");
            if (oids.length != phones.length) return Backend.error(1, "信息不完整");
            int uid = account(s, req).optInt("uid");
            for (int i = 0; i < oids.length; i++) {
                JSONObject o = s.find("eshop_orders", "id", oids[i].trim());
                if (o == null || o.optInt("uid") != uid) return Backend.error(1, "订单不存在");
                if (!phones[i].trim().matches("1\\d{10}")) return Backend.error(1, "请您输入正确的手机号");
            }
            for (int i = 0; i < oids.length; i++) {
                s.find("eshop_orders", "id", oids[i].trim()).put("extras", phones[i].trim()).put("state", 2);
            }
            return Backend.ok();
        });

        // eshop.request.LoginDayRequest (ShopLoginDayActivity): the login streak and make-up cards;
        // scid is the make-up card's goods.
        b.onSealed(MALL + "loginday", req -> {
            return Backend.ok().put("result", card(s, account(s, req)));
        });

        // eshop.request.UseSignCardRequest (ShopLoginDayActivity): one make-up card mends the missed
        // day, so the streak runs on to qianld days; answers the card state as loginday does.
        b.onSealed(MALL + "usesigncard", req -> {
            JSONObject acc = account(s, req);
            if (acc.optInt("uid") == 0) return Backend.error(2, "请先登录");
            if (acc.optInt("snum") <= 0) return Backend.error(1, "您暂时没有补签卡");
            acc.put("snum", acc.optInt("snum") - 1).put("clogin", Math.max(acc.optInt("clogin"), acc.optInt("qianld")))
                    .put("prelogintime", "");
            return Backend.ok().put("result", card(s, acc));
        });

        // eshop.request.ScoreRequest (ScoreHelpDetailActivity, ScoreListDetailActivity,
        // ScoreDetailActivity): the gold balance, the rule page and a page of gold history.
        b.onSealed(MALL + "score", req -> {
            JSONObject acc = account(s, req);
            JSONArray all = s.table("eshop_score_log"), list = new JSONArray();
            for (int i = all.length() - 1; i >= 0; i--) {
                if (acc.optInt("uid") != 0 && all.getJSONObject(i).optInt("uid") == acc.optInt("uid")) list.put(all.get(i));
            }
            return page(list, req, "list").put("scores", acc.optInt("scores")).put("scorerule", RULE_URL);
        });
    }

    /** A paid order (by gold, or by money when the payment service tells of it) goes on as its goods do. */
    static void deliver(Backend.Store s, JSONObject o) throws Exception {
        JSONObject g = s.find("eshop_goods", "id", o.optInt("goods_id")), acc = account(s, o.optInt("uid"));
        boolean card = g.optInt("type") == 2 && g.optString("name").contains("补签卡");
        o.put("state", g.optInt("type") == 1 ? 2 : card ? 1 : 4);
        if (card) acc.put("snum", acc.optInt("snum") + o.optInt("amount"));
    }

    /** The signed-in user's mall account (created empty on first use); uid 0 for a visitor. */
    private static JSONObject account(Backend.Store s, Backend.Req req) throws Exception {
        JSONObject user = Endpoints.userOfToken(s, req.app.get("token"));
        return user == null ? new JSONObject().put("uid", 0) : account(s, user.optInt("id"));
    }

    /** The mall account of user uid, which holds the user's gold (created empty on first use). */
    static JSONObject account(Backend.Store s, int uid) throws Exception {
        JSONObject acc = s.find("eshop_accounts", "uid", uid);
        if (acc == null) {
            acc = new JSONObject().put("uid", uid).put("scores", 0).put("clogin", 0).put("snum", 0);
            s.table("eshop_accounts").put(acc);
        }
        return acc;
    }

    /** A page of rn rows from pn; pn answers the next page, as the mall lists send it back. */
    private static JSONObject page(JSONArray all, Backend.Req req, String key) throws Exception {
        int pn = req.intParam("pn", 0);
        return Backend.page(all, pn, req.intParam("rn", 15), key).put("pn", pn + 1);
    }

    /** A goods row with whether this account may buy it (buyenable) and the button's words when not. */
    private static JSONObject goods(Backend.Store s, JSONObject g, JSONObject acc) throws Exception {
        String why = acc.optInt("uid") == 0 ? "请先登录"
                : g.optInt("stock") <= 0 ? "已抢完"
                : acc.optInt("clogin") < g.optInt("clogin") ? "连续登录天数不足"
                : g.optInt("paytype") == 1 && acc.optInt("scores") < g.optInt("scores") ? "金币不足" : "";
        return new JSONObject(g.toString()).put("buyenable", why.isEmpty()).put("btntitle", why);
    }

    /** An order row as ShopOrderModel reads it: its goods and its address joined in. */
    private static JSONObject order(Backend.Store s, JSONObject o) throws Exception {
        JSONObject out = new JSONObject(o.toString());
        JSONObject g = s.find("eshop_goods", "id", o.optInt("goods_id"));
        out.put("goods", g == null ? new JSONObject() : g);
        JSONObject a = s.find("store_addresses", "id", o.optInt("addrid"));
        if (a != null) {
            out.put("address", new JSONObject(a.toString()).put("fullAddr", a.optString("province") + a.optString("city")
                    + a.optString("district") + a.optString("addr")));
        }
        return out;
    }

    /** The make-up card state as SignCardModel and ShopLoginDayActivity read it (info, scid). */
    private static JSONObject card(Backend.Store s, JSONObject acc) throws Exception {
        JSONObject goods = s.find("eshop_goods", "name", "补签卡");
        return new JSONObject().put("clogin", acc.optInt("clogin")).put("qianld", acc.optInt("qianld"))
                .put("prelogintime", acc.optString("prelogintime")).put("snum", acc.optInt("snum"))
                .put("enable", acc.optInt("snum") > 0 ? 1 : 0)
                .put("info", String.format("您已连续登录%d天，连续登录可参加抽奖活动", acc.optInt("clogin")))
                .put("scid", goods == null ? 0 : goods.optInt("id"));
    }

    /** A tip of gold from one user to another, in both gold histories; false when the giver has too little. */
    static boolean tip(Backend.Store s, int from, int to, int gold, String title) throws Exception {
        JSONObject giver = account(s, from), taker = account(s, to);
        if (gold > giver.optInt("scores")) return false;
        giver.put("scores", giver.optInt("scores") - gold);
        taker.put("scores", taker.optInt("scores") + gold);
        log(s, from, -gold, title);
        log(s, to, gold, title);
        return true;
    }

    private static void log(Backend.Store s, int uid, int score, String title) throws Exception {
        s.table("eshop_score_log").put(new JSONObject().put("id", s.nextId("eshop_score_log", "id"))
                .put("uid", uid).put("score", score).put("title", title).put("ctime", System.currentTimeMillis() / 1000));
    }
}
