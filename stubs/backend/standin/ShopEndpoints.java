/*
 * The stand-in server's endpoints for one area of the app (see Backend, Endpoints). Each handler
 * is written from the app code that calls it.
 *
 * Farm-supply stores (app package shop): tables shop_shops (one store a seller: its id and its
 * seller id "sid" are the same number), shop_goods, shop_promotions and shop_comments (each row
 * names its store by sid), shop_nongzi (the registration catalogue that goods are picked from)
 * and shop_accusations (reports). A store's answer is built from them as ShopModel reads it.
 */
package standin;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ShopEndpoints {

    private ShopEndpoints() {
    }

    static void register(final Backend b) {
        final Backend.Store s = b.store;

        // shop.request.NearbyRequest (ShopNearByLbsActivity): the approved stores within detal km of
        // lat/lon, nearest first, in "list".
        b.on("api.example/shop/nearby", req -> Backend.ok().put("list", nearby(s, req, 0, 0)));

        // shop.request.Nearby4GoodsRequest: the same, only stores that sell catalogue entry gid/gtype.
        b.on("api.example/shop/nearby4goods", req -> Backend.ok()
                .put("list", nearby(s, req, req.intParam("gid", 0), req.intParam("gtype", 0))));

        // shop.request.ShopInfoRequest (ShopDetailActivity): the store of seller sid, in "shop".
        b.on("api.example/shop/info", req -> {
            JSONObject shop = s.find("shop_shops", "sid", req.intParam("sid", 0));
            return shop == null ? Backend.error(1, "农资店不存在") : Backend.ok().put("shop", full(s, shop));
        });

        // shop.request.StatusCodeRequest (MineFragment) and StatusRequest (ShopDetailEditActivity,
        // ShopInfoEditActivity): the signed-in user's store, its review status and message.
        b.on("api.example/shop/statuscode", req -> {
            JSONObject shop = mine(s, req);
            return Backend.ok().put("status", shop == null ? 0 : shop.optInt("status"))
                    .put("sid", shop == null ? 0 : shop.optInt("sid"));
        });
        b.on("api.example/shop/status", req -> {
            JSONObject shop = mine(s, req);
            if (shop == null) return Backend.error(1, "您还没有农资店");
            return Backend.ok().put("shop", full(s, shop)).put("status", shop.optInt("status"))
                    .put("statusmsg", shop.optString("statusmsg"));
        });

        // shop.request.CreateShopRequest (ShopInfoCreateActivity, ShopInfoEditActivity): creates the
        // user's store, or changes it when there is one; a store is reviewed again after either. The
        // photos and the licence come as uploaded object keys and are kept as the URLs served here.
        b.on("api.example/shop/submit/create", req -> {
            JSONObject user = Endpoints.userOfToken(s, req.app.get("token"));
            if (user == null) return Backend.error(2, "请先登录");
            if (req.param("name", "").trim().isEmpty()) return Backend.error(1, "请填写店名");
            JSONObject shop = mine(s, req);
            if (shop == null) {
                int id = s.nextId("shop_shops", "id");
                shop = new JSONObject().put("id", id).put("sid", id).put("uid", user.optInt("id"))
                        .put("create_time", System.currentTimeMillis() / 1000).put("piclist", new JSONArray());
                s.table("shop_shops").put(shop);
            }
            String[] area = req.param("area", "").trim().split("\\s+");
            shop.put("name", req.param("name", "")).put("address", req.param("address", ""))
                    .put("phone", req.param("phone", "")).put("contact", req.param("contact", ""))
                    .put("prov", area[0]).put("city", area.length > 1 ? area[1] : "")
                    .put("district", area.length > 2 ? area[2] : "")
                    .put("licence", req.param("licence", "").isEmpty() ? "" : QuestionEndpoints.ossUrl(req.param("licence", ""))).put("status", 1).put("statusmsg", "农资店信息审核中");
            if (req.params.containsKey("lat")) {
                shop.put("lat", Double.parseDouble(req.param("lat", "0"))).put("lon", Double.parseDouble(req.param("lon", "0")));
            }
            if (req.params.containsKey("pics")) {
                JSONArray ids = new JSONArray(req.param("pics", "[]")), pics = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    pics.put(new JSONObject().put("pic", ids.getString(i)).put("picUrl", QuestionEndpoints.ossUrl(ids.getString(i)))
                            .put("picThumb", QuestionEndpoints.ossUrl(ids.getString(i))).put("isLogo", i == 0));
                }
                shop.put("piclist", pics);
            }
            return Backend.ok().put("sid", shop.optInt("sid"));
        });

        // shop.request.GeocoderRequest (store info screens, address editing): the point of the
        // address in the area ("省 市 县" or a place description), from the place table.
        b.on("api.example/place/geocoder", req -> {
            String[] area = req.param("city", "").trim().split("\\s+");
            for (int i = area.length - 1; i >= 0; i--) {
                List<PoiInfo> found = PlaceTable.search(area[i], req.param("address", ""));
                if (!found.isEmpty()) {
                    return Backend.ok().put("lat", found.get(0).location.latitude).put("lng", found.get(0).location.longitude);
                }
            }
            return Backend.ok();
        });

        // shop.request.SuggestRequest (AddGoodActivity): catalogue entries whose registration
        // number or name holds the typed word, with the word for the app's staleness check.
        b.on("api.example/nongzi/sug", req -> {
            String word = req.param("word", "");
            JSONArray all = s.table("shop_nongzi"), list = new JSONArray();
            for (int i = 0; i < all.length() && !word.isEmpty(); i++) {
                JSONObject n = all.getJSONObject(i);
                if (n.optString("regno").toUpperCase().contains(word.toUpperCase()) || n.optString("name").contains(word)) {
                    list.put(n);
                }
            }
            return Backend.ok().put("word", word).put("list", list);
        });

        // shop.request.AddGoodsRequest (AddGoodActivity): a goods row of the user's store; answers
        // it in "info".
        b.on("api.example/shop/submit/addgoods", req -> {
            JSONObject shop = mine(s, req);
            if (shop == null) return Backend.error(1, "您还没有农资店");
            if (req.param("regno", "").isEmpty() || req.param("name", "").isEmpty()) {
                return Backend.error(1, "请填写登记证号和商品名称");
            }
            String pic = req.param("pic", "").split(",")[0];
            JSONObject goods = new JSONObject().put("id", s.nextId("shop_goods", "id")).put("sid", shop.optInt("sid"))
                    .put("wid", req.intParam("wid", 0)).put("wtype", req.intParam("wtype", 0))
                    .put("name", req.param("name", "")).put("regno", req.param("regno", "")).put("pic", pic.isEmpty() ? "" : QuestionEndpoints.ossUrl(pic))
                    .put("pics", req.param("pic", ""));
            s.table("shop_goods").put(goods);
            return Backend.ok().put("info", goods);
        });

        // shop.request.DeleteGoodsRequest (ShopDetailEditActivity): goods gid of the user's store.
        b.on("api.example/shop/submit/deletegoods", req -> {
            JSONObject shop = mine(s, req), goods = s.find("shop_goods", "id", req.intParam("gid", 0));
            if (shop == null || goods == null || goods.optInt("sid") != shop.optInt("sid")) return Backend.error(1, "商品不存在");
            s.remove("shop_goods", "id", goods.optInt("id"));
            return Backend.ok();
        });

        // shop.request.AddPromotionRequest (SubmitShopPromotionActivity): a promotion of store sid,
        // which must be the user's; answers it in "info".
        b.on("api.example/shop/submit/addpromotion", req -> {
            JSONObject shop = mine(s, req);
            if (shop == null || shop.optInt("sid") != req.intParam("sid", 0)) return Backend.error(1, "不是您的农资店");
            if (req.param("title", "").isEmpty()) return Backend.error(1, "请填写活动标题");
            JSONObject p = new JSONObject().put("id", s.nextId("shop_promotions", "id")).put("sid", shop.optInt("sid"))
                    .put("title", req.param("title", "")).put("description", req.param("description", ""));
            s.table("shop_promotions").put(p);
            return Backend.ok().put("info", p);
        });

        // shop.request.DeletePromotionRequest (ShopDetailEditActivity): promotion_id of store sid.
        b.on("api.example/shop/submit/deletepromotion", req -> {
            JSONObject shop = mine(s, req), p = s.find("shop_promotions", "id", req.intParam("promotion_id", 0));
            if (shop == null || p == null || p.optInt("sid") != shop.optInt("sid")) return Backend.error(1, "活动不存在");
            s.remove("shop_promotions", "id", p.optInt("id"));
            return Backend.ok();
        });

        // shop.request.CommentListRequest (ShopCmtListActivity, GET): comments of store sid, newest
        // first, limit from offset.
        b.on("api.example/shop/commentlist", req -> {
            JSONArray all = comments(s, req.intParam("sid", 0)), list = new JSONArray();
            int offset = req.intParam("offset", 0), limit = req.intParam("limit", 15);
            for (int i = offset; i < Math.min(all.length(), offset + limit); i++) list.put(all.get(i));
            return Backend.ok().put("list", list).put("hasMore", offset + limit < all.length());
        });

        // shop.request.AddCommentRequest (SubmitShopCmtActivity): the signed-in user's comment and
        // rating (doubled stars) on store sid.
        b.on("api.example/shop/submit/addcomment", req -> {
            JSONObject user = Endpoints.userOfToken(s, req.app.get("token"));
            if (user == null) return Backend.error(2, "请先登录");
            if (s.find("shop_shops", "sid", req.intParam("sid", 0)) == null) return Backend.error(1, "农资店不存在");
            if (req.param("content", "").trim().isEmpty()) return Backend.error(1, "请填写评论内容");
            s.table("shop_comments").put(new JSONObject().put("id", s.nextId("shop_comments", "id"))
                    .put("sid", req.intParam("sid", 0)).put("uid", user.optInt("id"))
                    .put("content", req.param("content", "")).put("rate", req.intParam("rate", 0))
                    .put("update_time", System.currentTimeMillis() / 1000));
            return Backend.ok();
        });

        // shop.request.AccuseRequest (KillShopActivity): a report on store sid.
        b.on("api.example/shop/submit/accuse", req -> {
            if (s.find("shop_shops", "sid", req.intParam("sid", 0)) == null) return Backend.error(1, "农资店不存在");
            if (req.param("feedback", "").trim().isEmpty()) return Backend.error(1, "请填写举报内容");
            JSONObject user = Endpoints.userOfToken(s, req.app.get("token"));
            s.table("shop_accusations").put(new JSONObject().put("sid", req.intParam("sid", 0))
                    .put("uid", user == null ? 0 : user.optInt("id")).put("feedback", req.param("feedback", "")));
            return Backend.ok();
        });
    }

    /** The signed-in user's store, or null. */
    private static JSONObject mine(Backend.Store s, Backend.Req req) throws Exception {
        JSONObject user = Endpoints.userOfToken(s, req.app.get("token"));
        return user == null ? null : s.find("shop_shops", "uid", user.optInt("id"));
    }

    /** Approved stores within detal km of the request's point (that sell gid/gtype when gid > 0). */
    private static JSONArray nearby(Backend.Store s, Backend.Req req, int gid, int gtype) throws Exception {
        final LatLng at = new LatLng(Double.parseDouble(req.param("lat", "0")), Double.parseDouble(req.param("lon", "0")));
        double km = Double.parseDouble(req.param("detal", "5"));
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = s.table("shop_shops");
        for (int i = 0; i < all.length(); i++) {
            JSONObject shop = all.getJSONObject(i);
            if (shop.optInt("status") == 2 && distance(at, shop) <= km * 1000 && (gid == 0 || sells(s, shop, gid, gtype))) {
                found.add(shop);
            }
        }
        found.sort((x, y) -> Double.compare(distance(at, x), distance(at, y)));
        JSONArray list = new JSONArray();
        for (JSONObject shop : found) list.put(full(s, shop));
        return list;
    }

    private static double distance(LatLng at, JSONObject shop) {
        return DistanceUtil.getDistance(at, new LatLng(shop.optDouble("lat"), shop.optDouble("lon")));
    }

    private static boolean sells(Backend.Store s, JSONObject shop, int gid, int gtype) throws Exception {
        JSONArray goods = s.table("shop_goods");
        for (int i = 0; i < goods.length(); i++) {
            JSONObject g = goods.getJSONObject(i);
            if (g.optInt("sid") == shop.optInt("sid") && g.optInt("wid") == gid && g.optInt("wtype") == gtype) return true;
        }
        return false;
    }

    /** The store as ShopModel reads it: its row, owner, goods, promotions, rating and comment count. */
    static JSONObject full(Backend.Store s, JSONObject shop) throws Exception {
        JSONObject out = new JSONObject(shop.toString());
        int sid = shop.optInt("sid");
        JSONObject owner = Endpoints.findById(s.table("users"), shop.optInt("uid"));
        out.put("user", owner == null ? new JSONObject() : owner);
        out.put("goods", rowsOf(s.table("shop_goods"), sid)).put("promotions", rowsOf(s.table("shop_promotions"), sid));
        JSONArray cmts = comments(s, sid);
        int sum = 0, rated = 0;
        for (int i = 0; i < cmts.length(); i++) {
            int rate = cmts.getJSONObject(i).optInt("rate");
            if (rate > 0) {
                sum += rate;
                rated++;
            }
        }
        return out.put("comment_count", cmts.length()).put("rate", rated == 0 ? 0 : Math.round((float) sum / rated));
    }

    private static JSONArray rowsOf(JSONArray table, int sid) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < table.length(); i++) {
            if (table.getJSONObject(i).optInt("sid") == sid) out.put(table.getJSONObject(i));
        }
        return out;
    }

    /** The store's comments, newest first, each with its author and whether the author is the owner. */
    private static JSONArray comments(Backend.Store s, int sid) throws Exception {
        JSONObject shop = s.find("shop_shops", "sid", sid);
        JSONArray mine = rowsOf(s.table("shop_comments"), sid), out = new JSONArray();
        for (int i = mine.length() - 1; i >= 0; i--) {
            JSONObject c = new JSONObject(mine.getJSONObject(i).toString());
            JSONObject author = Endpoints.findById(s.table("users"), c.optInt("uid"));
            out.put(c.put("user", author == null ? new JSONObject() : author)
                    .put("boss", shop != null && shop.optInt("uid") == c.optInt("uid")));
        }
        return out;
    }
}
