/*
 * The stand-in server's endpoints for one area of the app (see Backend, Endpoints). Each handler
 * is written from the app code that calls it.
 *
 * The store: the expert market (catalogue, goods, cart, orders, payment, returns, addresses, the
 * user's funds) and the seller console (a tdrole 2 user's shop: goods, price applications,
 * orders, returns). Every request of these modules has encrypt type 1, so all are sealed. Tables:
 * store_cats, store_catalog, store_shops, store_goods, store_addresses, store_coupons,
 * store_funds, store_flow (seeded); store_cart, store_orders, store_returns (made by the app).
 * Goods states: 0 on sale, 1 off the shelf, 2 in review. Order states: 0 unpaid, 1 paid, 2
 * shipped, 3 received, 4 under return (the seller sees the return's state "rstate": 21 applied,
 * 22 agreed, 23 refused, 24 goods back), 11 cancelled, 12 completed.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;

final class StoreEndpoints {
    /** Where the payment services tell this server of a paid payment. */
    static final String NOTIFY_URL = "http://api.store.example:8088/pay/notify";

    private StoreEndpoints() {
    }

    static void register(final Backend b) {
        final Backend.Store s = b.store;

        // ---- market: catalogue and goods ----
        // StoreIndexFragment: the top categories and the user's unused coupons.
        b.onSealed("api.store.example/market/main2", req -> Backend.ok()
                .put("cats", s.table("store_cats")).put("coupons", coupons(s, uid(s, req), false)));
        // StoreIndexFragment: goods of a top category on sale, grouped by shop, rn a page.
        b.onSealed("api.store.example/market/more", req -> pagedByShop(s, req, "list",
                g -> g.optString("cid").equals(req.param("cid", ""))));
        // ProductListActivity: goods of one catalogue entry.
        b.onSealed("api.store.example/market/goods/list", req -> pagedByShop(s, req, "list",
                g -> g.optString("item").equals(req.param("cid", ""))));
        // ProductSearchListActivity (stype 0: goods by name) and CompositionSearchActivity
        // (stype 1: catalogue entries by name).
        b.onSealed("api.store.example/market/search", req -> {
            String text = req.param("s", "");
            if ("1".equals(req.param("stype", "0"))) {
                return Backend.page(filter(s.table("store_catalog"), e -> e.optString("name").contains(text)),
                        req.intParam("pn", 0), req.intParam("rn", 15), "catlist");
            }
            return pagedByShop(s, req, "goodslist", g -> g.optString("name").contains(text)
                    || g.optString("ingredients").contains(text));
        });
        b.onSealed("api.store.example/market/goods/info", req ->
                Backend.ok().put("goods", s.find("store_goods", "id", req.param("id", ""))));
        // StoreDetailFragment: a shop's goods on sale of one store type (cat: 4 packages, 1
        // pesticides, 2 fertilisers, 3 seeds, 0 others).
        b.onSealed("shop.example/shop/goods/listbycat", req -> {
            JSONObject shop = s.find("store_shops", "id", req.param("shopid", ""));
            String cat = req.param("cat", "");
            JSONArray goods = filter(s.table("store_goods"), g -> g.optInt("state") == 0
                    && g.optString("shop").equals(req.param("shopid", "")) && cat.equals(g.optString("stype")));
            return Backend.page(goods, req.intParam("pn", 0), req.intParam("rn", 15), "goods")
                    .put("shopname", shop == null ? "" : shop.optString("name"));
        });

        // ---- cart ----
        b.onSealed("api.store.example/market/cart/submit/add", req -> {
            int uid = uid(s, req);
            JSONObject line = cartLine(s, uid, req.intParam("ids", 0));
            if (line == null) {
                s.table("store_cart").put(new JSONObject().put("id", s.nextId("store_cart", "id"))
                        .put("uid", uid).put("gid", req.intParam("ids", 0)).put("amount", req.intParam("nums", 1)));
            } else {
                line.put("amount", line.optInt("amount") + req.intParam("nums", 1));
            }
            return Backend.ok();
        });
        b.onSealed("api.store.example/market/cart/submit/modify", req -> {
            JSONObject line = cartLine(s, uid(s, req), req.intParam("ids", 0));
            if (line == null) return Backend.error(1, "购物车里没有这件商品");
            line.put("amount", req.intParam("nums", 1));
            return Backend.ok();
        });
        b.onSealed("api.store.example/market/cart/submit/delete", req -> {
            JSONObject line = cartLine(s, uid(s, req), req.intParam("ids", 0));
            if (line != null) s.remove("store_cart", "id", line.optInt("id"));
            return Backend.ok();
        });
        // CartFragment: the cart's lines grouped by shop, each a goods row with its amount.
        b.onSealed("api.store.example/market/cart/list", req -> {
            Map<Integer, JSONObject> groups = new LinkedHashMap<>();
            int uid = uid(s, req);
            JSONArray cart = s.table("store_cart");
            for (int i = 0; i < cart.length(); i++) {
                JSONObject line = cart.getJSONObject(i);
                if (line.optInt("uid") != uid) continue;
                JSONObject g = s.find("store_goods", "id", line.optInt("gid"));
                JSONObject group = groups.computeIfAbsent(g.optInt("shop"), k -> shopGroup(s, k));
                group.getJSONArray("goods").put(new JSONObject(g.toString()).put("amount", line.optInt("amount")));
            }
            return Backend.ok().put("list", new JSONArray(groups.values()));
        });
        // AddCartPopup, CartFragment: the chosen goods split into one pre-order a shop, totalled.
        b.onSealed("api.store.example/customer/order/splitorder", req -> {
            JSONArray groups = split(s, ints(req.param("gids", "")), ints(req.param("amounts", "")), null);
            return Backend.ok().put("list", groups).put("cpamount", usableCoupons(s, uid(s, req), groups).length());
        });
        // DeliveryWayActivity: the fee of a shop's delivery to the address (self pick-up is free).
        b.onSealed("*/customer/order/submit/calcfee", req -> {
            JSONObject shop = s.find("store_shops", "id", req.param("shop", ""));
            return Backend.ok().put("fee", req.intParam("delivery", 0) == 1 || shop == null ? 0 : shop.optDouble("fee", 0));
        });
        // ReadyMoneyActivity: all the user's coupons, or those usable for the pre-order.
        b.onSealed("*/customer/coupon/list", req -> Backend.page(coupons(s, uid(s, req), true),
                req.intParam("pn", 0), req.intParam("rn", 15), "list"));
        b.onSealed("*/customer/coupon/available", req -> Backend.page(usableCoupons(s, uid(s, req),
                split(s, ints(req.param("gids", "")), ints(req.param("amounts", "")), ints(req.param("deliverys", "")))),
                req.intParam("pn", 0), req.intParam("rn", 15), "list"));

        // ---- orders ----
        // PreOrderListActivity: one order a shop under one pay ticket; the ordered lines leave
        // the cart and the coupon is used.
        b.onSealed("api.store.example/customer/order/submit/confirm", req -> {
            int uid = uid(s, req);
            JSONObject addr = s.find("store_addresses", "id", req.param("addr", ""));
            if (addr == null) return Backend.error(1, "配送地址错误");
            String ticket = "T" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            JSONArray groups = split(s, ints(req.param("gids", "")), ints(req.param("amounts", "")), ints(req.param("deliverys", "")));
            JSONObject coupon = s.find("store_coupons", "id", req.param("cpids", "-1"));
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                int id = s.nextId("store_orders", "id");
                if (i == 0 && coupon != null && coupon.optInt("state") == 0) {
                    coupon.put("state", 2);
                    group.put("money", cents(group.optDouble("money") - coupon.optDouble("money")));
                }
                group.put("id", id);
                JSONArray lines = group.getJSONArray("lines");
                for (int j = 0; j < lines.length(); j++) {
                    JSONObject line = lines.getJSONObject(j);
                    line.put("id", id * 100 + j + 1).put("money", line.optDouble("monet")).put("state", 0);
                    JSONObject c = cartLine(s, uid, line.getJSONObject("goods").optInt("id"));
                    if (c != null) s.remove("store_cart", "id", c.optInt("id"));
                }
                s.table("store_orders").put(new JSONObject(group.toString()).put("uid", uid).put("payTicket", ticket)
                        .put("code", String.format("XD%08d", id)).put("state", 0).put("ctime", System.currentTimeMillis() / 1000)
                        .put("qid", req.intParam("qid", 0)).put("msgid", req.intParam("msgid", 0)).put("addr", addr)
                        .put("csp", "4000000000").put("couponAble", coupon != null));
            }
            return Backend.ok().put("payTicket", ticket).put("list", groups);
        });
        // PayOrderListActivity: the orders under a ticket (or one order) to pay, with their state.
        b.onSealed("api.store.example/customer/order/payquestion", req -> {
            JSONArray orders = ordersToPay(s, req.param("orderId", ""), req.param("payTicket", ""));
            // paystate as the screen reads it: 1 to pay, 2 paid, 3 another state told by stateinfo.
            boolean unpaid = orders.length() > 0, paid = unpaid;
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.getJSONObject(i);
                o.put("addrinfo", o.opt("addr"));
                unpaid &= o.optInt("state") == 0;
                paid &= o.optInt("state") == 1;
            }
            String ticket = orders.length() > 0 ? orders.getJSONObject(0).optString("payTicket") : "";
            return Backend.ok().put("payTicket", ticket).put("paystate", unpaid ? 1 : paid ? 2 : orders.length() > 0 ? 3 : 0)
                    .put("stateinfo", unpaid ? "待付款" : paid ? "已付款" : "订单已处理").put("list", orders);
        });
        // PayCenterActivity: the pay link shared to WeChat, the WeChat prepay order, the Alipay
        // order info and its trade status.
        b.onSealed("api.store.example/customer/order/payurl", req -> {
            String ticket = payTicketOf(s, req);
            if (ticket == null) return Backend.error(1, "订单不存在");
            return Backend.ok().put("data", new JSONObject().put("title", "请帮我付款").put("description", "农资订单 " + ticket)
                    .put("imageUrl", "").put("url", "http://store.example:8088/h5/goumai?ticket=" + ticket));
        });
        b.onSealed("api.store.example/pay/submit/getweixinprepay", req -> {
            String ticket = payTicketOf(s, req);
            if (ticket == null) return Backend.error(1, "订单不存在");
            WXAPIFactory.placeOrder("wx" + ticket, ticket, NOTIFY_URL);
            return Backend.ok().put("appid", "wxstandin").put("partnerid", "1900000001").put("prepay_id", "wx" + ticket)
                    .put("noncestr", UUID.randomUUID().toString().substring(0, 8)).put("timestamp", "" + System.currentTimeMillis() / 1000)
                    .put("package", "Sign=WXPay").put("sign", "standin");
        });
        b.onSealed("api.store.example/pay/submit/getalisign", req -> {
            String ticket = payTicketOf(s, req);
            if (ticket == null) return Backend.error(1, "订单不存在");
            double total = 0;
            for (JSONObject o : rows(paying(s, req))) total += o.optDouble("money") + o.optDouble("fee", 0);
            return Backend.ok().put("orderinfo", String.format("out_trade_no=\"%s\"&total_fee=\"%.2f\"&subject=\"农资订单\"&notify_url=\"%s\"",
                    ticket, total, NOTIFY_URL));
        });
        b.onSealed("api.store.example/pay/getalitradestatus", req -> {
            JSONArray orders = paying(s, req);
            boolean paid = orders.length() > 0, mall = "2".equals(req.param("paysource", ""));
            for (JSONObject o : rows(orders)) paid &= mall ? o.optInt("state") != 0 : o.optInt("state") == 1;
            return Backend.ok().put("status", paid ? 0 : 1);
        });
        // Alipay's and WeChat Pay's notice of a paid payment (their stand-ins post it): the unpaid
        // orders under the trade number are paid, the mall's handled as its gold orders are.
        b.on("api.store.example/pay/notify", req -> {
            if (!"TRADE_SUCCESS".equals(req.param("trade_status", "")) && !"SUCCESS".equals(req.param("result_code", ""))) return "fail";
            String ticket = req.param("out_trade_no", "");
            for (JSONObject o : rows(ordersToPay(s, "", ticket))) {
                if (o.optInt("state") == 0) o.put("state", 1);
            }
            JSONObject mall = s.find("eshop_orders", "payticket", ticket);
            if (mall != null && mall.optInt("state") == 0) EshopEndpoints.deliver(s, mall);
            return "success";
        });
        // OrderListFragment: the user's orders; state 1 unpaid, 2 to receive, 0 all; pren a page.
        b.onSealed("*/customer/order/list", req -> {
            int uid = uid(s, req), state = req.intParam("state", 0);
            JSONArray mine = filter(s.table("store_orders"), o -> o.optInt("uid") == uid && (state == 0
                    || (state == 1 && o.optInt("state") == 0) || (state == 2 && (o.optInt("state") == 1 || o.optInt("state") == 2))));
            return prenPage(newestFirst(mine), req);
        });
        b.onSealed("api.store.example/customer/order/detail", req -> {
            JSONObject o = s.find("store_orders", "id", req.param("id", ""));
            return o == null ? Backend.error(1, "订单不存在") : Backend.ok().put("data", withReturnFlag(o));
        });
        // OrderCardView, OrderDetailActivity, PayOrderListActivity (ids joined by commas): an
        // order not yet shipped (unpaid or paid) is cancelled.
        b.onSealed("api.store.example/customer/order/submit/cancel", req -> {
            int state = 0;
            for (int id : ints(req.param("id", ""))) {
                JSONObject o = s.find("store_orders", "id", id);
                if (o == null || o.optInt("state") > 1) return Backend.error(1, "订单不能取消");
                o.put("state", state = 11);
            }
            return Backend.ok().put("state", state);
        });
        b.onSealed("api.store.example/customer/order/submit/received", req -> {
            JSONObject o = s.find("store_orders", "id", req.param("id", ""));
            if (o == null || o.optInt("state") != 2) return Backend.error(1, "订单还未发货");
            o.put("state", 3);
            return Backend.ok().put("state", 3);
        });

        // ---- returns ----
        // CancelOrdersActivity: the customer applies to return one line (lid) of an order.
        b.onSealed("*/customer/order/submit/applyreturn", req -> {
            JSONObject o = s.find("store_orders", "id", req.param("id", ""));
            JSONObject line = o == null ? null : lineOf(o, req.intParam("lid", 0));
            if (line == null) return Backend.error(1, "订单不存在");
            int id = s.nextId("store_returns", "id");
            s.table("store_returns").put(new JSONObject().put("id", id).put("code", String.format("TH%08d", id))
                    .put("oid", o.optInt("id")).put("ocode", o.optString("code")).put("lid", line.optInt("id"))
                    .put("shop", o.getJSONObject("shop").optInt("id")).put("state", 21).put("reason", req.param("reason", ""))
                    .put("feedback", "").put("ctime", System.currentTimeMillis() / 1000).put("amount", line.optInt("amount"))
                    .put("csp", o.optString("csp")).put("goods", line.getJSONObject("goods")));
            line.put("state", 21);
            o.put("state", 4).put("rstate", 21);
            return Backend.ok().put("state", 4);
        });
        // CancelDetailActivity: the returns of an order (customer) or of an order / return (seller).
        b.onSealed("*/customer/order/returndetail", req -> prenPage(filter(s.table("store_returns"),
                r -> r.optString("oid").equals(req.param("id", ""))), req));
        b.onSealed("*/shop/order/returndetail", req -> prenPage(filter(s.table("store_returns"),
                r -> r.optString("oid").equals(req.param("id", "")) || r.optString("id").equals(req.param("id", ""))), req));
        // ReturnDetailCardView, AgriculturaCardView, CancelOrdersActivity (seller): act 1 agrees,
        // act 2 refuses with feedback; receivedreturn takes the goods back.
        Backend.Handler reply = req -> answerReturn(s, req, req.intParam("act", 1) == 1 ? 22 : 23);
        b.onSealed("*/shop/order/submit/replyreturn", reply);
        b.onSealed("*/shop/order/submit/receivedreturn", req -> answerReturn(s, req, 24));

        // ---- addresses ----
        b.onSealed("*/customer/address/list", req -> {
            int uid = uid(s, req);
            return Backend.page(filter(s.table("store_addresses"), a -> a.optInt("uid") == uid),
                    req.intParam("pn", 0), req.intParam("rn", 15), "list");
        });
        b.onSealed("*/customer/address/submit/setdefaultaddr", req -> {
            JSONObject chosen = s.find("store_addresses", "id", req.param("id", ""));
            if (chosen == null) return Backend.error(1, "地址不存在");
            for (JSONObject o : rows(s.table("store_addresses"))) {
                JSONObject a = o;
                if (a.optInt("uid") == chosen.optInt("uid")) a.put("isdef", a == chosen);
            }
            return Backend.ok();
        });
        b.onSealed("*/customer/address/submit/del", req -> s.remove("store_addresses", "id", req.param("id", "")) > 0
                ? Backend.ok() : Backend.error(1, "地址不存在"));
        Backend.Handler saveAddress = req -> {
            JSONObject a = s.find("store_addresses", "id", req.param("id", "-1"));
            if (a == null) {
                a = new JSONObject().put("id", s.nextId("store_addresses", "id")).put("ctime", System.currentTimeMillis() / 1000);
                s.table("store_addresses").put(a);
            }
            a.put("uid", uid(s, req)).put("isdef", Boolean.parseBoolean(req.param("isdef", "false")));
            for (String k : new String[] {"contact", "tel", "province", "city", "district", "addr"}) a.put(k, req.param(k, ""));
            a.put("lat", Double.parseDouble(req.param("lat", "0"))).put("lng", Double.parseDouble(req.param("lng", "0")))
                    .put("fullAddr", a.optString("province") + a.optString("city") + a.optString("district") + a.optString("addr"));
            // filled in for an expert's solution invitation in a paid-question chat
            if (req.intParam("qid", 0) > 0) {
                PaidQuestionEndpoints.addressFilled(s, req.intParam("qid", 0), req.intParam("msgid", 0), uid(s, req), a);
            }
            return Backend.ok().put("address", a);
        };
        b.onSealed("*/customer/address/submit/add", saveAddress);
        b.onSealed("*/customer/address/submit/edit", saveAddress);

        // ---- funds ----
        // StoreMineFragment, AgriculturalMineFragment: balance, withdrawable money, the last
        // accounts withdrawn to, and a seller's shop.
        b.onSealed("api.store.example/fortune/money", req -> {
            int uid = uid(s, req);
            JSONObject f = funds(s, uid);
            JSONObject out = Backend.ok().put("money", money(f.optDouble("money"))).put("amoney", money(f.optDouble("amoney")))
                    .put("drawtip", f.optString("drawtip")).put("losspwd", !f.has("pwd"))
                    .put("alipay", f.optJSONObject("alipay")).put("card", f.optJSONObject("card"));
            JSONObject shop = s.find("store_shops", "uid", uid);
            return shop == null ? out : out.put("shop", shop);
        });
        b.onSealed("api.store.example/fortune/submit/checkpwd", req ->
                req.param("pwd", "").equals(funds(s, uid(s, req)).optString("pwd")) ? Backend.ok() : Backend.error(2, "支付密码错误"));
        // CashToAlipayActivity (atype 1), CashToBankCardActivity (atype 2).
        b.onSealed("api.store.example/fortune/submit/withdraw2", req -> {
            int uid = uid(s, req);
            JSONObject f = funds(s, uid);
            double amount = Double.parseDouble(req.param("money", "0"));
            if (!req.param("pwd", "").equals(f.optString("pwd"))) return Backend.error(2, "支付密码错误");
            if (amount <= 0 || amount > f.optDouble("amoney")) return Backend.error(3, "可提现金额不足");
            JSONObject account = new JSONObject().put("account", req.param("account", "")).put("realname", req.param("realname", ""))
                    .put("nickname", req.param("nickname", "")).put("bankname", req.param("bankname", ""));
            f.put("money", cents(f.optDouble("money") - amount)).put("amoney", cents(f.optDouble("amoney") - amount))
                    .put("1".equals(req.param("atype", "1")) ? "alipay" : "card", account);
            s.table("store_flow").put(new JSONObject().put("id", s.nextId("store_flow", "id")).put("uid", uid)
                    .put("intro", "提现").put("ctime", System.currentTimeMillis() / 1000).put("money", "-" + money(amount)).put("state", 0));
            return Backend.ok().put("money", money(f.optDouble("money"))).put("amoney", money(f.optDouble("amoney")));
        });
        // MoneyDetailActivity: the user's money flow, newest first, with withdrawn and total sums.
        b.onSealed("*/fortune/flowlist", req -> {
            int uid = uid(s, req);
            JSONArray mine = newestFirst(filter(s.table("store_flow"), f -> f.optInt("uid") == uid));
            double drawn = 0, total = 0;
            for (JSONObject o : rows(mine)) {
                double m = Double.parseDouble(o.optString("money"));
                if (m < 0) drawn -= m; else total += m;
            }
            return prenPage(mine, req).put("drawmoney", money(drawn)).put("totalmoney", money(total));
        });

        // ---- seller console ----
        // AgriculturalProductListFragment, AgriculturalManagerActivity: the shop's goods by state
        // (0 on sale, 1 off the shelf, 2 in review).
        b.onSealed("*/shop/goods/list", req -> {
            int shop = shopOf(s, req), state = req.intParam("state", 0);
            return Backend.page(filter(s.table("store_goods"), g -> g.optInt("shop") == shop && g.optInt("state") == state),
                    req.intParam("pn", 0), req.intParam("rn", 15), "goods");
        });
        b.onSealed("*/shop/goods/submit/on", req -> shelve(s, req, 0));
        b.onSealed("*/shop/goods/submit/off", req -> shelve(s, req, 1));
        // AgriculturalShopListFragment: the shop's price applications.
        b.onSealed("*/shop/goods/priceapplylist", req -> {
            int shop = shopOf(s, req);
            JSONArray list = new JSONArray();
            for (JSONObject o : rows(s.table("store_goods"))) {
                JSONObject g = o;
                JSONObject apply = g.optJSONObject("apply");
                if (g.optInt("shop") == shop && apply != null) list.put(new JSONObject(apply.toString()).put("goods", g));
            }
            return Backend.page(list, req.intParam("pn", 0), req.intParam("rn", 15), "list");
        });
        // EditProductActivity: the goods and its price rules; an edit becomes a price application
        // (state 0 waiting for review, 1 passed, 2 refused).
        b.onSealed("*/shop/goods/editprice", req -> {
            JSONObject g = s.find("store_goods", "id", req.param("id", ""));
            return g == null ? Backend.error(1, "商品不存在") : Backend.ok().put("goods", g)
                    .put("pricetext", "价格不能高于厂家指导价").put("rebatetext", "奖励不能高于售价的10%");
        });
        b.onSealed("shop.example/shop/goods/submit/edit2", req -> {
            JSONObject g = s.find("store_goods", "id", req.param("id", ""));
            if (g == null || g.optInt("shop") != shopOf(s, req)) return Backend.error(1, "商品不存在");
            double price = Double.parseDouble(req.param("price", "0")), rebate = Double.parseDouble(req.param("rebate", "0"));
            if (price <= 0 || rebate < 0 || rebate > price / 10) return Backend.error(2, "价格或奖励不合规则");
            g.put("apply", new JSONObject().put("price", price).put("rebate", rebate).put("state", 0).put("reason", ""));
            return Backend.ok().put("goods", g).put("needShengHe", true);
        });
        // AgriculturalOrderListFragment: the shop's orders; state 1 to ship, 2 shipped, 3
        // returns, 0 all (unpaid ones are not the seller's yet).
        b.onSealed("shop.example/shop/order/list", req -> {
            int shop = shopOf(s, req), state = req.intParam("state", 0);
            JSONArray mine = new JSONArray();
            for (JSONObject o : rows(newestFirst(s.table("store_orders")))) {
                int st = o.optInt("state");
                if (o.getJSONObject("shop").optInt("id") == shop && st != 0
                        && (state == 0 || (state == 3 ? o.has("rstate") : st == state))) mine.put(sellerView(o));
            }
            return prenPage(mine, req);
        });
        b.onSealed("shop.example/shop/order/detail", req -> {
            JSONObject o = s.find("store_orders", "id", req.param("id", ""));
            return o == null || o.getJSONObject("shop").optInt("id") != shopOf(s, req)
                    ? Backend.error(1, "订单不存在") : Backend.ok().put("data", sellerView(o));
        });
        // AgriculturaCardView, AgriculturalDetailActivity: ship a paid order; cancel an order.
        b.onSealed("*/shop/order/submit/ship", req -> {
            JSONObject o = s.find("store_orders", "id", req.param("id", ""));
            if (o == null || o.optInt("state") != 1) return Backend.error(1, "订单不能发货");
            o.put("state", 2);
            return Backend.ok().put("state", 2);
        });
        b.onSealed("shop.example/shop/order/submit/cancel", req -> {
            JSONObject o = s.find("store_orders", "id", req.param("id", ""));
            if (o == null || o.optInt("state") > 1) return Backend.error(1, "订单不能取消");
            o.put("state", 11);
            return Backend.ok().put("state", 11);
        });
    }

    interface Test {
        boolean test(JSONObject o) throws Exception;
    }

    /** The signed-in user's id, 0 for a visitor. */
    static int uid(Backend.Store s, Backend.Req req) throws Exception {
        JSONObject user = Endpoints.userOfToken(s, req.app.get("token"));
        return user == null ? 0 : user.optInt("id");
    }

    /** The id of the signed-in seller's shop, 0 when the user has none. */
    static int shopOf(Backend.Store s, Backend.Req req) throws Exception {
        JSONObject shop = s.find("store_shops", "uid", uid(s, req));
        return shop == null ? 0 : shop.optInt("id");
    }

    static JSONArray filter(JSONArray all, Test t) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (t.test(all.getJSONObject(i))) out.put(all.getJSONObject(i));
        }
        return out;
    }

    static List<JSONObject> rows(JSONArray a) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    static JSONArray newestFirst(JSONArray rows) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = rows.length() - 1; i >= 0; i--) out.put(rows.get(i));
        return out;
    }

    static int[] ints(String csv) {
        if (csv.trim().isEmpty()) return new int[0];
        String[] parts = csv.split(",");
        int[] out = new int[parts.length];
        for (int i = 0; i < parts.length; i++) out[i] = Integer.parseInt(parts[i].trim());
        return out;
    }

    static String money(double m) {
        return String.format("%.2f", m);
    }

    /** An amount of money rounded to cents, as sums of prices are kept. */
    static double cents(double m) {
        return Math.round(m * 100) / 100.0;
    }

    /** A page by "pren" (the page asked), answering the next page in "pren". */
    static JSONObject prenPage(JSONArray all, Backend.Req req) throws Exception {
        int pn = req.intParam("pren", 0);
        JSONObject page = Backend.page(all, pn, req.intParam("rn", 15), "list");
        return page.put("pren", page.optBoolean("hasMore") ? pn + 1 : pn);
    }

    /** The goods on sale that pass the test, grouped by shop, rn goods a page. */
    static JSONObject pagedByShop(Backend.Store s, Backend.Req req, String key, Test t) throws Exception {
        JSONArray goods = filter(s.table("store_goods"), g -> g.optInt("state") == 0 && t.test(g));
        JSONObject page = Backend.page(goods, req.intParam("pn", 0), req.intParam("rn", 15), key);
        Map<Integer, JSONObject> groups = new LinkedHashMap<>();
        JSONArray list = page.getJSONArray(key);
        for (int i = 0; i < list.length(); i++) {
            JSONObject g = list.getJSONObject(i);
            groups.computeIfAbsent(g.optInt("shop"), k -> shopGroup(s, k)).getJSONArray("goods").put(g);
        }
        return page.put(key, new JSONArray(groups.values())).put("pn", req.intParam("pn", 0) + 1);
    }

    static JSONObject shopGroup(Backend.Store s, int shopId) {
        try {
            JSONObject shop = s.find("store_shops", "id", shopId);
            return new JSONObject().put("shopid", shopId).put("shopname", shop == null ? "" : shop.optString("name"))
                    .put("goods", new JSONArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject cartLine(Backend.Store s, int uid, int gid) throws Exception {
        for (JSONObject o : rows(s.table("store_cart"))) {
            JSONObject line = o;
            if (line.optInt("uid") == uid && line.optInt("gid") == gid) return line;
        }
        return null;
    }

    /**
     * The goods and amounts split into one group a shop, each line and group totalled: line
     * "monet" = price x amount, group "money" = sum of its lines, "fee" by the delivery (home
     * delivery pays the shop's fee unless every line ships free), "rebate" = the goods' rebates.
     */
    static JSONArray split(Backend.Store s, int[] gids, int[] amounts, int[] deliveries) throws Exception {
        Map<Integer, JSONObject> groups = new LinkedHashMap<>();
        for (int i = 0; i < gids.length; i++) {
            JSONObject g = s.find("store_goods", "id", gids[i]);
            int amount = i < amounts.length ? amounts[i] : 1;
            JSONObject shop = s.find("store_shops", "id", g.optInt("shop"));
            int delivery = deliveries != null && i < deliveries.length ? deliveries[i] : 0;
            JSONObject group = groups.get(shop.optInt("id"));
            if (group == null) {
                group = new JSONObject().put("shop", new JSONObject().put("id", shop.optInt("id")).put("name", shop.optString("name"))
                        .put("address", shop.optString("address")).put("contact", shop.optString("contact")).put("phone", shop.optString("phone")))
                        .put("delivery", delivery).put("money", 0.0).put("rebate", 0.0).put("fee", 0.0).put("freeship", true).put("lines", new JSONArray());
                groups.put(shop.optInt("id"), group);
            }
            double line = cents(g.optDouble("price") * amount);
            group.getJSONArray("lines").put(new JSONObject().put("goods", g).put("price", g.optDouble("price")).put("monet", line).put("amount", amount));
            group.put("money", cents(group.optDouble("money") + line)).put("rebate", cents(group.optDouble("rebate") + g.optDouble("rebate", 0) * amount))
                    .put("freeship", group.optBoolean("freeship") && g.optBoolean("freeship"));
            group.put("fee", group.optInt("delivery") == 1 || group.optBoolean("freeship") ? 0.0 : shop.optDouble("fee", 0));
        }
        return new JSONArray(groups.values());
    }

    /** The user's coupons: all of them, or only the unused ones. */
    static JSONArray coupons(Backend.Store s, int uid, boolean all) throws Exception {
        return filter(s.table("store_coupons"), c -> c.optInt("uid") == uid && (all || c.optInt("state") == 0));
    }

    /** The user's unused coupons whose threshold the pre-orders' money reaches. */
    static JSONArray usableCoupons(Backend.Store s, int uid, JSONArray groups) throws Exception {
        double total = 0;
        for (JSONObject o : rows(groups)) total += o.optDouble("money");
        final double sum = cents(total);
        return filter(coupons(s, uid, false), c -> c.optDouble("minmoney") <= sum);
    }

    /** One order (by id), or the orders under a pay ticket. */
    static JSONArray ordersToPay(Backend.Store s, String orderId, String ticket) throws Exception {
        return filter(s.table("store_orders"), o -> orderId.isEmpty() || "0".equals(orderId)
                ? !ticket.isEmpty() && ticket.equals(o.optString("payTicket")) : orderId.equals(o.optString("id")));
    }

    /** The orders a pay request names through "id" or "payticket": the mall's for paysource 2, else the market's. */
    static JSONArray paying(Backend.Store s, Backend.Req req) throws Exception {
        String id = req.param("id", ""), ticket = req.param("payticket", "");
        if (!"2".equals(req.param("paysource", ""))) return ordersToPay(s, id, ticket);
        return filter(s.table("eshop_orders"), o -> id.isEmpty() || "0".equals(id) ? ticket.equals(o.optString("payticket")) : id.equals(o.optString("id")));
    }

    /** The pay ticket a pay request names through "id" or "payticket", or null. */
    static String payTicketOf(Backend.Store s, Backend.Req req) throws Exception {
        JSONArray orders = paying(s, req);
        return orders.length() == 0 ? null : orders.getJSONObject(0).optString("payTicket", orders.getJSONObject(0).optString("payticket"));
    }

    static JSONObject lineOf(JSONObject order, int lineId) throws Exception {
        JSONArray lines = order.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            if (lines.getJSONObject(i).optInt("id") == lineId) return lines.getJSONObject(i);
        }
        return null;
    }

    /** A completed order (12) may be returned. */
    static JSONObject withReturnFlag(JSONObject o) throws Exception {
        return o.put("canReturn", o.optInt("state") == 12);
    }

    /** The seller sees an order under return (customer state 4) in the return's state. */
    static JSONObject sellerView(JSONObject o) throws Exception {
        return o.has("rstate") ? new JSONObject(o.toString()).put("state", o.getInt("rstate")) : o;
    }

    /** The seller answers a return (by its id, or by its order's id): the state goes to both. */
    static Object answerReturn(Backend.Store s, Backend.Req req, int state) throws Exception {
        JSONObject r = s.find("store_returns", "id", req.param("id", ""));
        if (r == null) r = s.find("store_returns", "oid", req.param("id", ""));
        if (r == null) return Backend.error(1, "退货单不存在");
        r.put("state", state);
        if (state == 23) r.put("feedback", req.param("feedback", ""));
        JSONObject o = s.find("store_orders", "id", r.optInt("oid"));
        o.put("rstate", state);
        lineOf(o, r.optInt("lid")).put("state", state);
        return Backend.ok().put("state", state);
    }

    static Object shelve(Backend.Store s, Backend.Req req, int state) throws Exception {
        int shop = shopOf(s, req);
        for (int id : ints(req.param("id", ""))) {
            JSONObject g = s.find("store_goods", "id", id);
            if (g == null || g.optInt("shop") != shop) return Backend.error(1, "商品不存在");
            g.put("state", state);
        }
        return Backend.ok();
    }

    /** The user's funds row, made empty on first use. */
    static JSONObject funds(Backend.Store s, int uid) throws Exception {
        JSONObject f = s.find("store_funds", "uid", uid);
        if (f == null) {
            f = new JSONObject().put("uid", uid).put("money", 0).put("amoney", 0).put("drawtip", "");
            s.table("store_funds").put(f);
        }
        return f;
    }
}
