/*
 * The stand-in server's endpoints for one area of the app (see Backend, Endpoints). Each handler
 * is written from the app code that calls it.
 *
 * Paid "special expert" questions: a farmer asks (payquestion/submit/create), the question waits
 * in the pool (status 0) until an expert grabs it (status 1, chatting), the expert finishes the
 * service (status 2) or the farmer leaves (status 3, optionally asking again for another expert).
 * Table pq_questions holds the questions (QuestionModel JSON plus "expert", the grabbing expert's
 * id), pq_chat the chat messages (ChatModel JSON plus "qid"), pq_ratings the ratings.
 */
package standin;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

final class PaidQuestionEndpoints {

    /** How far from the device a question counts as nearby. */
    private static final double NEARBY_KM = 50;

    private PaidQuestionEndpoints() {
    }

    static void register(final Backend b) {
        final Backend.Store s = b.store;

        // SpSubmitQuestionActivity: plants (crop keys, comma separated), content, pics (JSON array
        // of uploaded object keys); answers the new question with the pictures' URLs.
        b.on("api.appserver.example/payquestion/submit/create", req -> {
            JSONObject me = Endpoints.userOfToken(s, req.app.get("token"));
            if (me == null) return Backend.error(100, "请先登录");
            JSONArray crops = new JSONArray();
            for (String key : req.param("plants", "").split(",")) {
                JSONObject crop = QuestionEndpoints.crop(s, key);
                if (crop != null) crops.put(crop);
            }
            JSONObject q = new JSONObject().put("qid", s.nextId("pq_questions", "qid")).put("asker", brief(me));
            QuestionEndpoints.pictures(q, req.param("content", ""), QuestionEndpoints.keys(req.param("pics", "[]")));
            q.put("crops", crops).put("tags", tags(crops))
                    .put("address", me.optString("province") + me.optString("city") + me.optString("district"))
                    .put("district", me.optString("district")).put("asktime", System.currentTimeMillis() / 1000)
                    .put("status", 0).put("expert", 0);
            s.table("pq_questions").put(q);
            return Backend.ok().put("question", q);
        });

        // MainActivity: checktype 1 the expert's latest service, 0 the asker's latest question, 2
        // the asker's open one (waiting or chatting); an empty question when there is none.
        b.on("api.appserver.example/payquestion/curquestion", req -> {
            JSONObject me = Endpoints.userOfToken(s, req.app.get("token"));
            if (me == null) return Backend.error(100, "请先登录");
            int type = req.intParam("checktype", 0), uid = me.optInt("id");
            JSONArray all = s.table("pq_questions");
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject q = all.getJSONObject(i);
                if (type == 1 ? q.optInt("expert") == uid : askerOf(q) == uid && (type == 0 || q.optInt("status") < 2)) {
                    return Backend.ok().put("question", q);
                }
            }
            return Backend.ok().put("question", new JSONObject());
        });

        // SpQuestionDetailActivity, QuestionPoolDetailActivity: the question by qid.
        b.on("api.example/payquestion/detail", req -> {
            JSONObject q = s.find("pq_questions", "qid", req.intParam("qid", 0));
            return q == null ? Backend.error(1, "问题不存在") : Backend.ok().put("question", q);
        });

        // SpQuestionDetailActivity: the asker cancels while no expert has finished with it.
        b.on("api.example/payquestion/submit/cancel", req -> {
            JSONObject me = Endpoints.userOfToken(s, req.app.get("token"));
            JSONObject q = s.find("pq_questions", "qid", req.intParam("qid", 0));
            if (me == null || q == null || askerOf(q) != me.optInt("id")) return Backend.error(1, "无权操作");
            if (q.optInt("status") > 1) return Backend.error(1, "服务已结束");
            q.put("status", 3);
            return Backend.ok();
        });

        // QuestionPoolActivity (https): the waiting questions of others, newest first, those of the
        // expert's crops when the expert follows any; pn is the page to send next time.
        b.on("api.service.example/payquestion/list", req -> {
            JSONObject me = Endpoints.userOfToken(s, req.app.get("token"));
            if (me == null) return Backend.error(100, "请先登录");
            JSONArray mine = me.optJSONArray("gzzuowu"), all = s.table("pq_questions"), open = new JSONArray();
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject q = all.getJSONObject(i);
                if (q.optInt("status") == 0 && askerOf(q) != me.optInt("id") && sharesCrop(q, mine)) open.put(q);
            }
            int pn = req.intParam("pn", 0);
            JSONObject tip = (JSONObject) s.value("pq_pool_tip");
            return Backend.page(open, pn, req.intParam("rn", 15), "list").put("pn", pn + 1)
                    .put("tiptitle", tip == null ? "" : tip.optString("title")).put("tipurl", tip == null ? "" : tip.optString("url"));
        });

        // QuestionPoolCardView, QuestionPoolDetailActivity: an expert takes a waiting question; one
        // with an unfinished service is refused and told its qid.
        b.on("api.example/payquestion/submit/grab", req -> {
            JSONObject me = Endpoints.userOfToken(s, req.app.get("token"));
            if (me == null) return Backend.error(100, "请先登录");
            JSONArray all = s.table("pq_questions");
            for (int i = 0; i < all.length(); i++) {
                JSONObject q = all.getJSONObject(i);
                if (q.optInt("status") == 1 && q.optInt("expert") == me.optInt("id")) {
                    return Backend.error(2, "您有尚未完成的服务").put("qid", q.optInt("qid"));
                }
            }
            JSONObject q = s.find("pq_questions", "qid", req.intParam("qid", 0));
            if (q == null || q.optInt("status") != 0) return Backend.error(1, "该问题已被抢答");
            q.put("status", 1).put("expert", me.optInt("id"));
            return Backend.ok();
        });

        // SpQuestionChatActivity: the state of the service, both parties, the latest event and the
        // messages after the cursor preTime (a message id).
        b.on("api.example/payquestion/chat", req -> {
            JSONObject q = s.find("pq_questions", "qid", req.intParam("qid", 0));
            if (q == null) return Backend.error(1, "问题不存在");
            long after = Long.parseLong(req.param("preTime", "0"));
            JSONArray chat = s.table("pq_chat"), list = new JSONArray();
            JSONObject last = null;
            for (int i = 0; i < chat.length(); i++) {
                JSONObject m = chat.getJSONObject(i);
                if (m.optInt("qid") != q.optInt("qid")) continue;
                if (m.optInt("event") > 0) last = m;
                if (m.optInt("id") > after) list.put(m);
            }
            JSONObject expert = Endpoints.findById(s.table("users"), q.optInt("expert"));
            return Backend.ok().put("completed", q.optInt("status")).put("commented", q.optBoolean("commented"))
                    .put("changexpert", q.optBoolean("changexpert")).put("asker", q.getJSONObject("asker"))
                    .put("replier", expert == null ? new JSONObject() : brief(expert)).put("lastevent", last)
                    .put("list", list).put("preCreateTime", list.length() == 0 ? after : list.getJSONObject(list.length() - 1).optInt("id"));
        });

        // SpQuestionChatActivity, PayOrderListActivity: a message (text, pictures as comma-separated
        // object keys, or an event such as the expert's solution invitation) from one of the two parties.
        b.on("api.appserver.example/payquestion/submit/sendchatmsg", req -> {
            JSONObject me = Endpoints.userOfToken(s, req.app.get("token"));
            JSONObject q = s.find("pq_questions", "qid", req.intParam("qid", 0));
            if (me == null || q == null || !isParty(q, me.optInt("id"))) return Backend.error(1, "无权发送");
            JSONObject m = message(s, q, me.optInt("id"), req.intParam("event", 0), req.param("content", ""),
                    req.param("eventextra1", ""), req.param("eventextra2", "")).put("eventcode", req.intParam("eventcode", 0));
            QuestionEndpoints.pictures(m, req.param("content", ""), QuestionEndpoints.keys(req.param("pics", "")));
            return Backend.ok().put("msgid", m.optInt("id"));
        });

        // QuestionChatCardView: the state of an event message (0 while it waits for the other party)
        // and the question's latest event.
        b.on("api.appserver.example/payquestion/eventstate", req -> {
            JSONObject m = s.find("pq_chat", "id", req.intParam("msgid", 0));
            if (m == null) return Backend.error(1, "消息不存在");
            JSONObject last = null;
            JSONArray chat = s.table("pq_chat");
            for (int i = 0; i < chat.length(); i++) {
                JSONObject o = chat.getJSONObject(i);
                if (o.optInt("qid") == m.optInt("qid") && o.optInt("event") > 0) last = o;
            }
            return Backend.ok().put("state", m.optInt("eventcode")).put("lastevent", last);
        });

        // SpQuestionChatActivity: the expert ends the service.
        b.on("api.example/payquestion/submit/finish", req -> {
            JSONObject me = Endpoints.userOfToken(s, req.app.get("token"));
            JSONObject q = s.find("pq_questions", "qid", req.intParam("qid", 0));
            if (me == null || q == null || q.optInt("expert") != me.optInt("id")) return Backend.error(1, "无权操作");
            if (q.optInt("status") != 1) return Backend.error(1, "服务已结束");
            q.put("status", 2);
            message(s, q, me.optInt("id"), 11, "", "", "");
            return Backend.ok();
        });

        // QuestionChatCancelActivity (https): the asker leaves the chat with a reason; changexpert 1
        // puts the question back in the pool as a new question for another expert, whose qid is
        // answered.
        b.on("api.service.example/payquestion/submit/cancelchat", req -> {
            JSONObject me = Endpoints.userOfToken(s, req.app.get("token"));
            JSONObject q = s.find("pq_questions", "qid", req.intParam("qid", 0));
            if (me == null || q == null || askerOf(q) != me.optInt("id")) return Backend.error(1, "无权操作");
            boolean change = req.intParam("changexpert", 0) == 1;
            String reason = req.param("reason", "");
            message(s, q, me.optInt("id"), change ? 16 : 13, "", reason, "");
            q.put("changexpert", change).put("reason", reason);
            if (q.optInt("status") < 2) q.put("status", 3);
            if (!change) return Backend.ok();
            JSONObject again = new JSONObject(q.toString()).put("qid", s.nextId("pq_questions", "qid"))
                    .put("status", 0).put("expert", 0).put("changexpert", false).put("commented", false)
                    .put("asktime", System.currentTimeMillis() / 1000);
            again.remove("reason");
            s.table("pq_questions").put(again);
            return Backend.ok().put("qid", again.optInt("qid"));
        });

        // EvaluateActivity: the expert of the question with his ratings so far, and this question's
        // rating if given.
        b.on("api.example/expert/rating/get", req -> {
            JSONObject q = s.find("pq_questions", "qid", req.intParam("qid", 0));
            JSONObject expert = q == null ? null : Endpoints.findById(s.table("users"), q.optInt("expert"));
            if (expert == null) return Backend.error(1, "问题不存在");
            JSONArray all = s.table("pq_ratings");
            int count = 0, sum = 0, good = 0;
            JSONObject current = new JSONObject().put("rated", false);
            for (int i = 0; i < all.length(); i++) {
                JSONObject r = all.getJSONObject(i);
                if (r.optInt("qid") == q.optInt("qid")) current = new JSONObject(r.toString()).put("rated", true);
                if (r.optInt("expert") != expert.optInt("id")) continue;
                count++;
                sum += r.optInt("stars");
                if (r.optInt("stars") >= 4) good++;
            }
            return Backend.ok().put("rating", new JSONObject().put("id", expert.optInt("id"))
                    .put("name", expert.optString("name")).put("portrait", expert.optString("portraitUrl"))
                    .put("stars", count == 0 ? 0 : Math.round((float) sum / count)).put("thumbsup", good)
                    .put("review_rate", count == 0 ? 100.0 : good * 100.0 / count).put("current_rating", current));
        });

        // EvaluateActivity: the asker rates the finished service once, with stars and a tip in coins
        // (gold that goes to the expert, no more than the asker has).
        b.on("api.example/expert/rating/create", req -> {
            JSONObject me = Endpoints.userOfToken(s, req.app.get("token"));
            JSONObject q = s.find("pq_questions", "qid", req.intParam("qid", 0));
            if (me == null || q == null || askerOf(q) != me.optInt("id")) return Backend.error(1, "无权操作");
            if (q.optBoolean("commented")) return Backend.error(1, "您已评价过");
            int stars = req.intParam("stars", 0), coins = req.intParam("coins", 0);
            if (coins > 0 && !EshopEndpoints.tip(s, me.optInt("id"), q.optInt("expert"), coins, "打赏专家")) return Backend.error(1, "金币不足");
            s.table("pq_ratings").put(new JSONObject().put("qid", q.optInt("qid")).put("expert", q.optInt("expert"))
                    .put("uid", me.optInt("id")).put("stars", stars).put("coins", coins));
            q.put("commented", true);
            message(s, q, me.optInt("id"), 15, "", "" + stars, "" + coins);
            return Backend.ok();
        });

        // DialogueListActivity (all) and SpSubmitQuestionActivity (servedme, the first page): the
        // services of the signed-in user, newest first, each with the other party.
        Backend.Handler dialogues = req -> {
            JSONObject me = Endpoints.userOfToken(s, req.app.get("token"));
            if (me == null) return Backend.error(100, "请先登录");
            int uid = me.optInt("id");
            JSONArray all = s.table("pq_questions"), list = new JSONArray();
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject q = all.getJSONObject(i);
                if (q.optInt("expert") == 0 || !isParty(q, uid)) continue;
                JSONObject other = askerOf(q) == uid ? Endpoints.findById(s.table("users"), q.optInt("expert")) : q.getJSONObject("asker");
                list.put(new JSONObject().put("qid", q.optInt("qid")).put("content", q.optString("content"))
                        .put("status", q.optInt("status")).put("hasrated", q.optBoolean("commented"))
                        .put("ctime", q.optLong("asktime")).put("user", brief(other)));
            }
            int pn = req.intParam("pn", 0);
            return Backend.page(list, pn, req.intParam("rn", 15), "list").put("pn", pn + 1);
        };
        b.on("app.example/payquestion/chatlist", dialogues);
        b.on("api.example/payquestion/servedme", dialogues);

        // ---- question lists by type (QuestionListActivity) and a user's answers
        // (ReplyListOfUserActivity), over the question tables; count-paged ones take pn as the
        // number of items already shown, time-paged ones precreatetime (older than) and answer
        // pretime. ----
        String qa = "api.appserver.example/question/";
        b.on(qa + "expertquestion", req -> offsetPage(questions(s, req, q -> askerOf(q) == req.intParam("uid", 0)), req));
        // gt 1 the user's questions that got answers, most answered first; gt 0 those with an
        // adopted answer.
        b.on(qa + "usergood", req -> {
            int uid = req.intParam("uid", 0);
            boolean hot = req.intParam("gt", 0) == 1;
            java.util.List<JSONObject> list = questions(s, req, q -> askerOf(q) == uid
                    && (hot ? q.optInt("replycount") > 0 : !replies(s, r -> r.optInt("qid") == q.optInt("qid") && r.optInt("is_good") > 0).isEmpty()));
            if (hot) list.sort((x, y) -> y.optInt("replycount") - x.optInt("replycount"));
            return offsetPage(list, req);
        });
        b.on(qa + "followquestion", req -> {
            int uid = uid(s, req);
            return offsetPage(questions(s, req, q -> has(s, "qa_favorites", "uid", uid, "qid", q.optInt("qid"))), req);
        });
        // 被采纳的回答: the questions in which uid's answer was adopted; 采纳的回答: uid's questions
        // in which uid adopted an answer.
        b.on(qa + "adoptreply", req -> offsetPage(questions(s, req, q -> !replies(s, r -> r.optInt("qid") == q.optInt("qid")
                && r.optInt("is_good") > 0 && r.getJSONObject("replier").optInt("id") == req.intParam("uid", 0)).isEmpty()), req));
        b.on(qa + "adoptedreply", req -> offsetPage(questions(s, req, q -> askerOf(q) == req.intParam("uid", 0)
                && !replies(s, r -> r.optInt("qid") == q.optInt("qid") && r.optInt("is_good") > 0).isEmpty()), req));
        // nearby: the questions asked within NEARBY_KM of the device's lat/lon, or at a place
        // that names the street it sends as district
        b.on(qa + "loc", req -> {
            LatLng at = new LatLng(Double.parseDouble(req.param("lat", "0")), Double.parseDouble(req.param("lon", "0")));
            String street = req.param("district", "");
            return timePage(questions(s, req, q -> (!street.isEmpty() && q.optString("district").contains(street))
                    || (q.optDouble("lat", 0) != 0 && DistanceUtil.getDistance(at, new LatLng(q.optDouble("lat"), q.optDouble("lon"))) <= NEARBY_KM * 1000)), req);
        });
        b.on(qa + "visited", req -> {
            int uid = uid(s, req);
            return timePage(questions(s, req, q -> has(s, "qa_visits", "uid", uid, "qid", q.optInt("qid"))), req);
        });
        // the questions about the crops the user follows
        b.on(qa + "interested", req -> {
            JSONObject me = Endpoints.userOfToken(s, req.app.get("token"));
            JSONArray crops = me == null ? null : me.optJSONArray("gzzuowu");
            return timePage(questions(s, req, q -> crops != null && tagged(q, crops)), req);
        });
        // the questions of the user's fans
        b.on(qa + "quanzi", req -> {
            int uid = uid(s, req);
            return timePage(questions(s, req, q -> has(s, "user_follows", "uid", askerOf(q), "fuid", uid)), req);
        });
        b.on(qa + "userreply", req -> {
            int uid = uid(s, req);
            return replyPage(s, replies(s, r -> replierOf(r) == uid), req);
        });
        b.on(qa + "expertreply", req -> replyPage(s, replies(s, r -> replierOf(r) == req.intParam("uid", 0)), req));
        b.on(qa + "userhotreply", req -> {
            java.util.List<JSONObject> list = replies(s, r -> replierOf(r) == req.intParam("uid", 0) && likes(r) > 0);
            list.sort((x, y) -> likes(y) - likes(x));
            return replyPage(s, list, req);
        });
        // the answers of the users one follows
        b.on(qa + "followreply", req -> {
            int uid = uid(s, req);
            return replyPage(s, replies(s, r -> has(s, "user_follows", "uid", uid, "fuid", replierOf(r))), req);
        });

        // InvitationFriendActivity: the users one follows (data), or the users whose name has the
        // word, rn from item offset pn.
        b.on(qa + "inviteuser", req -> {
            int uid = uid(s, req);
            return users(s, u -> has(s, "user_follows", "uid", uid, "fuid", u.optInt("id")), req);
        });
        b.on(qa + "searchuser", req -> {
            String word = req.param("word", "");
            return users(s, u -> !word.isEmpty() && u.optString("name").contains(word), req);
        });
    }

    interface Rule {
        boolean test(JSONObject row) throws Exception;
    }

    /** The rows of the table that keep the rule, newest (last added) first. */
    private static java.util.List<JSONObject> rows(JSONArray t, Rule rule) throws Exception {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        for (int i = t.length() - 1; i >= 0; i--) if (rule.test(t.getJSONObject(i))) out.add(t.getJSONObject(i));
        return out;
    }

    /** The questions that keep the rule, newest first, each with the flags of the user who asks. */
    private static java.util.List<JSONObject> questions(Backend.Store s, Backend.Req req, Rule rule) throws Exception {
        java.util.List<JSONObject> out = rows(s.table("questions"), rule);
        out.sort((x, y) -> Long.compare(y.optLong("asktime"), x.optLong("asktime")));
        for (int i = 0, uid = uid(s, req); i < out.size(); i++) out.set(i, QuestionEndpoints.questionFor(s, out.get(i), uid));
        return out;
    }

    private static java.util.List<JSONObject> replies(Backend.Store s, Rule rule) throws Exception {
        return rows(s.table("qa_replies"), rule);
    }

    /** rn items from the offset pn. */
    private static JSONObject offsetPage(java.util.List<JSONObject> all, Backend.Req req) throws Exception {
        int from = req.intParam("pn", 0), rn = req.intParam("rn", 15);
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + rn); i++) list.put(all.get(i));
        return Backend.ok().put("list", list).put("hasMore", from + rn < all.size());
    }

    /** rn items older than precreatetime, with the cursor pretime. */
    private static JSONObject timePage(java.util.List<JSONObject> all, Backend.Req req) throws Exception {
        long before = Long.parseLong(req.param("precreatetime", "0"));
        JSONArray list = new JSONArray();
        long last = 0;
        for (JSONObject q : all) {
            if (list.length() == req.intParam("rn", 15)) break;
            if (before > 0 && q.optLong("asktime") >= before) continue;
            list.put(q);
            last = q.optLong("asktime");
        }
        return Backend.ok().put("list", list).put("pretime", last);
    }

    /** Replies as the answer cards read them: item_type 1 with the reply and its question. */
    private static JSONObject replyPage(Backend.Store s, java.util.List<JSONObject> all, Backend.Req req) throws Exception {
        java.util.List<JSONObject> items = new java.util.ArrayList<>();
        for (JSONObject r : all) {
            JSONObject q = s.find("questions", "qid", r.optInt("qid"));
            if (q != null) items.add(new JSONObject().put("item_type", 1).put("question", q)
                    .put("reply", new JSONObject(r.toString()).put("zancount", likes(r))));
        }
        return offsetPage(items, req);
    }

    private static JSONObject users(Backend.Store s, Rule rule, Backend.Req req) throws Exception {
        JSONArray data = new JSONArray();
        int from = req.intParam("pn", 0), rn = req.intParam("rn", 15);
        java.util.List<JSONObject> all = rows(s.table("users"), rule);
        for (int i = from; i < Math.min(all.size(), from + rn); i++) data.put(brief(all.get(i)));
        return Backend.ok().put("data", data).put("hasMore", from + rn < all.size());
    }

    private static boolean has(Backend.Store s, String table, String k1, int v1, String k2, int v2) throws Exception {
        return !rows(s.table(table), r -> r.optInt(k1) == v1 && r.optInt(k2) == v2).isEmpty();
    }

    /** The signed-in user's id, 0 for a visitor. */
    private static int uid(Backend.Store s, Backend.Req req) throws Exception {
        JSONObject me = Endpoints.userOfToken(s, req.app.get("token"));
        return me == null ? 0 : me.optInt("id");
    }

    private static int replierOf(JSONObject r) {
        return r.optJSONObject("replier") == null ? 0 : r.optJSONObject("replier").optInt("id");
    }

    private static int likes(JSONObject r) {
        return r.optJSONArray("zanusers") == null ? 0 : r.optJSONArray("zanusers").length();
    }

    /** Whether one of the question's tags names one of the crops. */
    private static boolean tagged(JSONObject q, JSONArray crops) {
        JSONArray tags = q.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            for (int j = 0; j < crops.length(); j++) {
                if (tags.optJSONObject(i).optString("v").equals(crops.optJSONObject(j).optString("name"))) return true;
            }
        }
        return false;
    }

    /** What the app shows of a user beside a question or a chat. */
    static JSONObject brief(JSONObject user) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "name", "portraitUrl", "portraitThumb", "express", "utype", "experttype", "spexpert"}) {
            if (user.has(k)) o.put(k, user.get(k));
        }
        return o;
    }

    /**
     * The farmer has filled in the address asked for by the expert's solution invitation msgid
     * (AddressEditctivity sends qid, msgid, ruid with the address): the invitation is answered
     * (eventcode 1) and event 5 with the address goes to the expert.
     */
    static void addressFilled(Backend.Store s, int qid, int msgid, int uid, JSONObject address) throws Exception {
        JSONObject q = s.find("pq_questions", "qid", qid), invite = s.find("pq_chat", "id", msgid);
        if (q == null || invite == null) return;
        invite.put("eventcode", 1);
        message(s, q, uid, 5, "", "", "").put("address", address);
    }

    /** Adds a message of uid to the question's chat (event 0 a plain message); answers it. */
    static JSONObject message(Backend.Store s, JSONObject q, int uid, int event, String content, String extra1, String extra2) throws Exception {
        JSONObject m = new JSONObject().put("id", s.nextId("pq_chat", "id")).put("qid", q.optInt("qid")).put("uid", uid)
                .put("event", event).put("eventcode", 0).put("content", content).put("eventextra1", extra1)
                .put("eventextra2", extra2).put("sendtime", System.currentTimeMillis() / 1000);
        s.table("pq_chat").put(m);
        return m;
    }

    /** The crops as the question's tags (QuestionTagModel: k, v). */
    private static JSONArray tags(JSONArray crops) throws Exception {
        JSONArray tags = new JSONArray();
        for (int i = 0; i < crops.length(); i++) {
            tags.put(new JSONObject().put("k", crops.getJSONObject(i).optInt("key")).put("v", crops.getJSONObject(i).optString("name")));
        }
        return tags;
    }

    private static int askerOf(JSONObject q) {
        return q.optJSONObject("asker") == null ? 0 : q.optJSONObject("asker").optInt("id");
    }

    private static boolean isParty(JSONObject q, int uid) {
        return uid > 0 && (askerOf(q) == uid || q.optInt("expert") == uid);
    }

    private static boolean sharesCrop(JSONObject q, JSONArray crops) {
        if (crops == null || crops.length() == 0) return true;
        JSONArray mine = q.optJSONArray("crops");
        for (int i = 0; mine != null && i < mine.length(); i++) {
            for (int j = 0; j < crops.length(); j++) {
                if (mine.optJSONObject(i).optString("key").equals(crops.optJSONObject(j).optString("key"))) return true;
            }
        }
        return false;
    }
}
