/*
 * The stand-in server's endpoints for one area of the app (see Backend, Endpoints). Each handler
 * is written from the app code that calls it.
 */
package standin;

import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class UserEndpoints {

    private static final Random RANDOM = new Random();

    private UserEndpoints() {
    }

    static void register(final Backend b) {
        final Backend.Store s = b.store;

        // user.request.SmsCodeRequest (login, register, reset, bind): a 4-digit code for the
        // phone, kept in user_smscodes where the "SMS" can be read.
        b.on("api.example/sms/code", req -> {
            String phone = req.sealedParam("phone");
            if (phone == null || !phone.matches("1\\d{10}")) return Backend.error(1, "手机号格式不正确");
            s.remove("user_smscodes", "phone", phone);
            s.table("user_smscodes").put(new JSONObject().put("phone", phone)
                    .put("code", String.format("%04d", RANDOM.nextInt(10000))));
            return Backend.ok();
        });

        // user.request.CheckPhoneRequest (Register1, BindPhone1): errNo 1 when registered.
        b.on("api.example/user/check/phone", req -> s.find("users", "phone", req.sealedParam("phone")) != null
                ? Backend.error(1, "该手机号已注册") : Backend.ok());

        // LoginSmsPopup: phone + SMS code; a phone seen first time becomes a new user.
        b.on("api.example/user/submit/smscodelogin", req -> {
            String phone = req.sealedParam("phone");
            if (!takeCode(s, phone, req.param("code", ""))) return Backend.error(2, "验证码错误");
            JSONObject user = s.find("users", "phone", phone);
            return signIn(s, req, user != null ? user : newUser(s, phone));
        });

        // LoginActivity, PhoneLoginActivity (phone + pwd); SmsLoginActivity (phone + code).
        b.on("api.example/user/submit/login", req -> {
            String phone = req.sealedParam("phone");
            JSONObject user = s.find("users", "phone", phone);
            boolean ok = req.params.containsKey("pwd")
                    ? user != null && req.param("pwd", "").equals(password(s, user))
                    : takeCode(s, phone, req.param("code", "")) && user != null;
            return ok ? signIn(s, req, user) : Backend.error(1, "手机号或密码错误");
        });

        // Register2Activity: phone + code + pwd; signs the new user in.
        b.on("api.example/user/submit/reg", req -> {
            String phone = req.sealedParam("phone");
            if (s.find("users", "phone", phone) != null) return Backend.error(1, "该手机号已注册");
            if (!takeCode(s, phone, req.param("code", ""))) return Backend.error(2, "验证码错误");
            JSONObject user = newUser(s, phone);
            setPassword(s, user, req.param("pwd", ""));
            return signIn(s, req, user);
        });

        // ResetPassword2Activity, ResetPasswordActivity: phone + code + newpwd; signs in.
        b.on("api.example/user/submit/resetpwd", req -> {
            String phone = req.sealedParam("phone");
            JSONObject user = s.find("users", "phone", phone);
            if (user == null) return Backend.error(1, "该手机号未注册");
            if (!takeCode(s, phone, req.param("code", ""))) return Backend.error(2, "验证码错误");
            setPassword(s, user, req.param("newpwd", ""));
            return signIn(s, req, user);
        });

        // BindPhone2Activity: a new number (with its SMS code) becomes the signed-in user's, pwd its
        // password; a registered number (no code asked) signs in to that account by its password.
        b.on("api.example/user/sns/bindphone", req -> {
            JSONObject me = Endpoints.userOfToken(s, req.app.get("token"));
            if (me == null) return Backend.error(100, "请先登录");
            String phone = req.sealedParam("phone");
            JSONObject owner = s.find("users", "phone", phone);
            if (owner != null && owner != me) {
                if (!req.param("pwd", "").equals(password(s, owner))) return Backend.error(1, "密码错误");
                return signIn(s, req, owner);
            }
            if (!takeCode(s, phone, req.param("code", ""))) return Backend.error(2, "验证码错误");
            me.put("phone", phone);
            setPassword(s, me, req.param("pwd", ""));
            return signIn(s, req, me);
        });

        // WXEntryActivity: the WeChat sign-in code; QQLoginHelper: QQ's answer (openid,
        // access_token). Each account is kept in user_sns; a new one becomes a new user.
        b.on("api.example/user/sns/weixin", req -> {
            String code = req.param("code", "");
            if (!code.startsWith("standin-wechat-")) return Backend.error(1, "微信授权失败");
            return signIn(s, req, snsUser(s, "weixin", code));
        });
        b.on("api.example/user/sns/qq", req -> {
            JSONObject info = new JSONObject(req.param("info", "{}"));
            String openid = info.optString("openid");
            if (openid.isEmpty() || !info.optString("access_token").equals("standin-qq-token-" + openid)) {
                return Backend.error(1, "QQ授权失败");
            }
            return signIn(s, req, snsUser(s, "qq", openid));
        });

        // UserManager.requestLogout: ends the session; the app keeps the new visitor token.
        b.on("api.example/user/submit/logout", req -> {
            s.remove("sessions", "token", String.valueOf(req.app.get("token")));
            return Backend.ok().put("token", "visitor-" + UUID.randomUUID());
        });

        // UserManager.fetchUserInfo and the screens after a change: the signed-in user's info.
        b.on("api.example/user/info", req -> {
            JSONObject me = me(s, req);
            return me == null ? Backend.error(100, "请先登录") : Backend.ok().put("userinfo", view(s, me, null));
        });

        // NewUserInfoActivity: the user (expertinfo2) and the page of trends (trends) after
        // precreatetime: the questions the user asked, newest first.
        Backend.Handler profile = req -> {
            JSONObject user = Endpoints.findById(s.table("users"), req.intParam("uid", 0));
            if (user == null) return Backend.error(1, "用户不存在");
            int rn = req.intParam("rn", 15);
            long before = Long.parseLong(req.param("precreatetime", "0"));
            JSONArray qs = s.table("questions"), trends = new JSONArray();
            long last = 0;
            for (int i = qs.length() - 1; i >= 0 && trends.length() < rn; i--) {
                JSONObject q = qs.getJSONObject(i);
                JSONObject asker = q.optJSONObject("asker");
                long t = q.optLong("asktime");
                if (asker == null || asker.optInt("id") != user.getInt("id") || (before > 0 && t >= before)) continue;
                trends.put(new JSONObject().put("item_type", 1).put("typetitle", "提问").put("createtime", t)
                        .put("userinfo", user).put("question", q).put("reply", new JSONObject()));
                last = t;
            }
            return Backend.ok().put("userinfo", view(s, user, me(s, req))).put("trends", trends)
                    .put("preTime", last).put("hasMore", trends.length() == rn);
        };
        b.on("api.example/user/expertinfo2", profile);
        b.on("api.example/user/trends", profile);

        // NewUserCardView, ContactCardView, UserCardView: follow / unfollow uid.
        b.on("api.example/friends/submit/follow", req -> {
            JSONObject me = me(s, req);
            if (me == null) return Backend.error(100, "请先登录");
            int uid = req.intParam("uid", 0);
            if (Endpoints.findById(s.table("users"), uid) == null) return Backend.error(1, "用户不存在");
            if (!follows(s, me.getInt("id"), uid)) {
                s.table("user_follows").put(new JSONObject().put("uid", me.getInt("id")).put("fuid", uid));
            }
            return Backend.ok();
        });
        b.on("api.example/friends/submit/unfollow", req -> {
            JSONObject me = me(s, req);
            if (me == null) return Backend.error(100, "请先登录");
            JSONArray t = s.table("user_follows");
            for (int i = t.length() - 1; i >= 0; i--) {
                JSONObject f = t.getJSONObject(i);
                if (f.optInt("uid") == me.getInt("id") && f.optInt("fuid") == req.intParam("uid", 0)) t.remove(i);
            }
            return Backend.ok();
        });

        // UserListActivity: fans, followed and invited users of uid, rn from item offset pn.
        b.on("api.example/friends/fans", req -> users(s, follow(s, req.intParam("uid", 0), true), req, me(s, req), "list"));
        b.on("api.example/friends/followed", req -> users(s, follow(s, req.intParam("uid", 0), false), req, me(s, req), "list"));
        b.on("api.example/friends/invited", req -> users(s, invited(s, req.intParam("uid", 0)), req, me(s, req), "list"));

        // UserPopularListActivity: users with the most fans first.
        b.on("api.example/user/popular", req -> {
            java.util.List<Integer> ids = new java.util.ArrayList<>();
            JSONArray all = s.table("users");
            for (int i = 0; i < all.length(); i++) ids.add(all.getJSONObject(i).getInt("id"));
            ids.sort((x, y) -> {
                try {
                    return follow(s, y, true).size() - follow(s, x, true).size();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            return users(s, ids, req, me(s, req), "list");
        });

        // MyFriendActivity: the sealed comma list of contact phones; one entry each, in order
        // (rel 0: not a user yet).
        b.on("api.example/friends/submit/contacts", req -> {
            JSONObject me = me(s, req);
            JSONArray data = new JSONArray();
            for (String phone : req.sealedParam("phone").split(",")) {
                JSONObject u = s.find("users", "phone", phone.trim());
                data.put(u == null ? new JSONObject().put("rel", 0) : view(s, u, me));
            }
            return Backend.ok().put("data", data);
        });

        // question.request.ResourceRequest: the lists an operator keeps (need = plants, qtags,
        // experttype, ufield), from the seed's "res".
        b.on("api.appserver.example/res", req -> {
            JSONObject res = (JSONObject) s.value("res");
            String need = req.param("need", "");
            return Backend.ok().put(need, res.optJSONArray(need) == null ? new JSONArray() : res.getJSONArray(need));
        });

        // UserCropActivity: the followed crops, keys of res.plants joined by commas.
        b.on("api.example/user/submit/fillinfo", req -> {
            JSONObject me = me(s, req);
            if (me == null) return Backend.error(100, "请先登录");
            JSONArray crops = new JSONArray();
            JSONArray cats = ((JSONObject) s.value("res")).getJSONArray("plants");
            for (String key : req.param("gzzuowu", "").trim().split(",")) {
                for (int i = 0; i < cats.length(); i++) {
                    JSONArray items = cats.getJSONObject(i).getJSONArray("plants");
                    for (int j = 0; j < items.length(); j++) {
                        if (items.getJSONObject(j).optString("key").equals(key)) crops.put(items.getJSONObject(j));
                    }
                }
            }
            me.put("gzzuowu", crops);
            return Backend.ok().put("userinfo", view(s, me, null));
        });

        // SelectAddressActivity: my region; the answer is written as the user info.
        b.on("api.example/user/location/update", req -> {
            JSONObject me = me(s, req);
            if (me == null) return Backend.error(100, "请先登录");
            for (String k : new String[] {"province", "city", "district"}) me.put(k, req.param(k, ""));
            me.put("latitude", Double.parseDouble(req.param("latitude", "0")))
                    .put("longitude", Double.parseDouble(req.param("longitude", "0")));
            return Backend.ok().put("userinfo", view(s, me, null));
        });

        // The profile editors (SubmitUsername / Sex / Intro / Qianming / Chumo): "modifies" names
        // the field that is sent; the answer is written as the user info.
        b.on("api.example/user/submit/updateinfo", req -> {
            JSONObject me = me(s, req);
            if (me == null) return Backend.error(100, "请先登录");
            String field = req.param("modifies", "");
            if (!java.util.Arrays.asList("name", "sex", "intro", "express", "haunt").contains(field)) {
                return Backend.error(1, "不能修改该项");
            }
            if (field.equals("name") && req.param("name", "").trim().isEmpty()) return Backend.error(1, "昵称不能为空");
            me.put(field, field.equals("sex") ? (Object) req.intParam("sex", 0) : req.param(field, ""));
            return Backend.ok().put("userinfo", view(s, me, null));
        });

        // SubmitVCodeActivity: the invite code of another user, set once.
        b.on("api.example/user/submit/vcode", req -> {
            JSONObject me = me(s, req);
            if (me == null) return Backend.error(100, "请先登录");
            if (me.has("vcode")) return Backend.error(1, "已填写过邀请码");
            String code = req.param("code", "");
            JSONObject inviter = code.matches("Y\\d+") ? Endpoints.findById(s.table("users"), Integer.parseInt(code.substring(1))) : null;
            if (inviter == null || inviter.getInt("id") == me.getInt("id")) return Backend.error(1, "邀请码不正确");
            me.put("vcode", code).put("inviter", inviter.getInt("id"));
            return Backend.ok();
        });

        // SubmitExpertInfoActivity: the application (state 0, under review) of the signed-in user.
        b.on("api.example/user/submit/applyexpert", req -> {
            JSONObject me = me(s, req);
            if (me == null) return Backend.error(100, "请先登录");
            JSONObject res = (JSONObject) s.value("res");
            JSONObject app = new JSONObject().put("uid", me.getInt("id")).put("state", 0)
                    .put("name", req.param("name", "")).put("intro", req.param("intro", ""))
                    .put("idcardimgUrl", req.param("idcardimg", "")).put("idcardimg2Url", req.param("idcardimg2", ""))
                    .put("qualificationUrl", req.param("qualification", ""))
                    .put("etInfo", pick(res.getJSONArray("experttype"), req.param("experttype", "")))
                    .put("ufield", pick(res.getJSONArray("ufield"), req.param("ufield", "")));
            JSONArray plants = new JSONArray();
            JSONArray cats = res.getJSONArray("plants");
            for (String key : req.param("plants", "").split(",")) {
                for (int i = 0; i < cats.length(); i++) {
                    JSONArray items = cats.getJSONObject(i).getJSONArray("plants");
                    for (int j = 0; j < items.length(); j++) {
                        if (items.getJSONObject(j).optString("key").equals(key)) plants.put(items.getJSONObject(j));
                    }
                }
            }
            s.remove("user_expert_apps", "uid", me.getInt("id"));
            s.table("user_expert_apps").put(app.put("plants", plants));
            me.put("hasExpert", true);
            return Backend.ok();
        });

        // ExpertInfoActivity: my user info and my expert application.
        b.on("api.example/user/expertinfo", req -> {
            JSONObject me = me(s, req);
            if (me == null) return Backend.error(100, "请先登录");
            JSONObject app = s.find("user_expert_apps", "uid", me.getInt("id"));
            if (app == null) return Backend.error(1, "还没有专家申请");
            return Backend.ok().put("userinfo", view(s, me, null)).put("expertinfo", app);
        });

        // BlockUserActivity (admins): block uid for btime days with a reason.
        b.on("api.example/user/admin/block", req -> {
            JSONObject me = me(s, req);
            if (me == null || !me.optBoolean("isAdmin")) return Backend.error(1, "没有权限");
            s.table("user_blocks").put(new JSONObject().put("uid", req.intParam("id", 0))
                    .put("btime", req.intParam("btime", 0)).put("bcontent", req.param("bcontent", ""))
                    .put("by", me.getInt("id")));
            return Backend.ok();
        });

        // FavoActivity, tab "questions" (RelatedQuestionActivity): my favorite questions, newest
        // favorite first, rn from item offset pn; tab "answers" (QuestionRelatedFragment): the
        // favorite questions that have answers, each with its first answer.
        b.on("api.appserver.example/user/qfavo", req -> favorites(s, req, false));
        b.on("api.appserver.example/user/rfavo", req -> favorites(s, req, true));
    }

    static JSONObject favorites(Backend.Store s, Backend.Req req, boolean answered) throws Exception {
        JSONObject me = me(s, req);
        if (me == null) return Backend.error(100, "请先登录");
        JSONArray favs = s.table("qa_favorites"), all = new JSONArray();
        for (int i = favs.length() - 1; i >= 0; i--) {
            if (favs.getJSONObject(i).optInt("uid") != me.getInt("id")) continue;
            JSONObject q = s.find("questions", "qid", favs.getJSONObject(i).optInt("qid"));
            JSONObject r = q == null ? null : s.find("qa_replies", "qid", q.getInt("qid"));
            if (q != null && !answered) all.put(q);
            if (r != null && answered) all.put(new JSONObject().put("item_type", 1).put("question", q).put("reply", r));
        }
        int from = req.intParam("pn", 0), rn = req.intParam("rn", 15);
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(all.length(), from + rn); i++) list.put(all.get(i));
        return Backend.ok().put(answered ? "list" : "favolist", list).put("hasMore", from + rn < all.length());
    }

    /** The {k, v} entry of a resource list whose k is the given code, or an empty one. */
    static JSONObject pick(JSONArray list, String code) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString("k").equals(code)) return list.getJSONObject(i);
        }
        return new JSONObject();
    }

    /** The signed-in user of the request, or null for a visitor. */
    static JSONObject me(Backend.Store s, Backend.Req req) throws Exception {
        return Endpoints.userOfToken(s, req.app.get("token"));
    }

    static boolean follows(Backend.Store s, int uid, int fuid) throws Exception {
        JSONArray t = s.table("user_follows");
        for (int i = 0; i < t.length(); i++) {
            JSONObject f = t.getJSONObject(i);
            if (f.optInt("uid") == uid && f.optInt("fuid") == fuid) return true;
        }
        return false;
    }

    /** The ids of the users who gave uid's invite code. */
    static java.util.List<Integer> invited(Backend.Store s, int uid) throws Exception {
        java.util.List<Integer> out = new java.util.ArrayList<>();
        JSONArray all = s.table("users");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt("inviter") == uid) out.add(all.getJSONObject(i).getInt("id"));
        }
        return out;
    }

    /** The ids of the users that uid follows (fans false) or that follow uid (fans true). */
    static java.util.List<Integer> follow(Backend.Store s, int uid, boolean fans) throws Exception {
        java.util.List<Integer> out = new java.util.ArrayList<>();
        JSONArray t = s.table("user_follows");
        for (int i = t.length() - 1; i >= 0; i--) {
            JSONObject f = t.getJSONObject(i);
            if (f.optInt(fans ? "fuid" : "uid") == uid) out.add(f.optInt(fans ? "uid" : "fuid"));
        }
        return out;
    }

    /** How many rows of the table have the user as their field's user (asker, replier). */
    static int countBy(Backend.Store s, String table, String field, int id) throws Exception {
        int n = 0;
        JSONArray rows = s.table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject user = rows.getJSONObject(i).optJSONObject(field);
            if (user != null && user.optInt("id") == id) n++;
        }
        return n;
    }

    /**
     * A user as the app's UserModel / FriendModel read it: the stored fields, the counts, the
     * invite code, and the relation to the viewer (rel 1 none, 2 followed, 3 a fan, 4 mutual).
     */
    static JSONObject view(Backend.Store s, JSONObject user, JSONObject viewer) throws Exception {
        JSONObject v = new JSONObject(user.toString());
        int id = user.getInt("id");
        v.put("followcount", follow(s, id, false).size()).put("fanscount", follow(s, id, true).size())
                .put("qcount", countBy(s, "questions", "asker", id)).put("rcount", countBy(s, "qa_replies", "replier", id))
                .put("inviteucount", invited(s, id).size());
        if (!v.has("mycode")) v.put("mycode", "Y" + id);
        if (viewer != null && viewer.getInt("id") != id) {
            boolean followed = follows(s, viewer.getInt("id"), id), fan = follows(s, id, viewer.getInt("id"));
            v.put("followed", followed ? 1 : 0).put("isFans", fan).put("rel", followed ? (fan ? 4 : 2) : (fan ? 3 : 1));
        }
        return v;
    }

    /** rn items of the users from the item offset pn, as the app's user lists page. */
    static JSONObject users(Backend.Store s, java.util.List<Integer> ids, Backend.Req req, JSONObject viewer, String key)
            throws Exception {
        int from = req.intParam("pn", 0), rn = req.intParam("rn", 15);
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(ids.size(), from + rn); i++) {
            JSONObject u = Endpoints.findById(s.table("users"), ids.get(i));
            if (u != null) list.put(view(s, u, viewer));
        }
        return Backend.ok().put(key, list).put("pn", from).put("hasMore", from + rn < ids.size());
    }

    /** Whether the code is the last one sent to the phone; a matching code is used up. */
    static boolean takeCode(Backend.Store s, String phone, String code) throws Exception {
        JSONObject sent = s.find("user_smscodes", "phone", phone);
        if (sent == null || !sent.optString("code").equals(code)) return false;
        s.remove("user_smscodes", "phone", phone);
        return true;
    }

    static JSONObject newUser(Backend.Store s, String phone) throws Exception {
        JSONObject user = new JSONObject().put("id", s.nextId("users", "id")).put("name", "")
                .put("phone", phone == null ? "" : phone).put("utype", 1);
        s.table("users").put(user);
        return user;
    }

    static JSONObject snsUser(Backend.Store s, String kind, String openid) throws Exception {
        JSONArray links = s.table("user_sns");
        for (int i = 0; i < links.length(); i++) {
            JSONObject l = links.getJSONObject(i);
            if (kind.equals(l.optString("kind")) && openid.equals(l.optString("openid"))) {
                return Endpoints.findById(s.table("users"), l.optInt("uid"));
            }
        }
        JSONObject user = newUser(s, null);
        links.put(new JSONObject().put("kind", kind).put("openid", openid).put("uid", user.getInt("id")));
        return user;
    }

    static String password(Backend.Store s, JSONObject user) throws Exception {
        JSONObject row = s.find("user_pwds", "uid", user.getInt("id"));
        return row == null ? null : row.optString("pwd");
    }

    static void setPassword(Backend.Store s, JSONObject user, String pwd) throws Exception {
        s.remove("user_pwds", "uid", user.getInt("id"));
        s.table("user_pwds").put(new JSONObject().put("uid", user.getInt("id")).put("pwd", pwd));
    }

    /** Binds the request's token to the user and answers the user's info as the app writes it. */
    static JSONObject signIn(Backend.Store s, Backend.Req req, JSONObject user) throws Exception {
        String token = req.app.get("token");
        s.remove("sessions", "token", String.valueOf(token));
        s.table("sessions").put(new JSONObject().put("token", token).put("uid", user.getInt("id")));
        return Backend.ok().put("userinfo", view(s, user, null));
    }
}
