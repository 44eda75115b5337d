/*
 * The stand-in server's endpoints for one area of the app (see Backend, Endpoints). Each handler
 * is written from the app code that calls it.
 */
package standin;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class QuestionEndpoints {

    private QuestionEndpoints() {
    }

    /** Host of the Aliyun OSS bucket the app uploads to (base.net.OssHelper, bucket nongstatic). */
    static final String OSS_HOST = "nongstatic.oss-cn-beijing.aliyuncs.com";

    /** The objects stored in the bucket, by key. */
    static final ConcurrentHashMap<String, byte[]> OBJECTS = new ConcurrentHashMap<>();

    static void register(final Backend b) {
        final Backend.Store s = b.store;
        final String api = "api.appserver.example";

        // ---- OSS (RequestManager.uploadFile / downloadOssFile, image URLs handed out below):
        // PUT stores the object under its key, GET serves it back. ----
        b.on(OSS_HOST + "/*", req -> {
            String key = req.path.substring(1);
            if ("PUT".equals(req.method)) {
                OBJECTS.put(key, req.body);
                return new byte[0];
            }
            byte[] data = OBJECTS.get(key);
            if (data == null) throw new IllegalArgumentException("no object " + key);
            return data;
        });

        // ---- question detail (QuestionDetailListActivity) ----

        // QuestionDetailRequest(qid, rn): the question with the user's flags, its first replies
        // (best first), the adopted one as bestReply, and the cursor prereplytime.
        b.on(api + "/question/detail3", req -> {
            int uid = uid(s, req);
            JSONObject q = s.find("questions", "qid", req.intParam("qid", 0));
            if (q == null) return Backend.ok().put("question", new JSONObject());
            if (uid > 0 && s.find("qa_visits", "key", uid + "/" + q.getInt("qid")) == null) {
                s.table("qa_visits").put(new JSONObject().put("key", uid + "/" + q.getInt("qid")).put("uid", uid).put("qid", q.getInt("qid")));
            }
            JSONArray replies = repliesOf(s, q.getInt("qid"), uid, 0, req.intParam("rn", 15));
            JSONObject out = Backend.ok().put("question", questionFor(s, q, uid)).put("replies", replies)
                    .put("prereplytime", replies.length() > 0 ? replies.getJSONObject(replies.length() - 1).getLong("replytime") : 0);
            for (int i = 0; i < replies.length(); i++) {
                if (replies.getJSONObject(i).optInt("is_good") > 0) out.put("bestReply", replies.getJSONObject(i));
            }
            return out;
        });

        // ReplyListRequest(qid, rn, prereplytime, pn): the replies older than prereplytime.
        b.on(api + "/question/replies", req -> {
            JSONArray replies = repliesOf(s, req.intParam("qid", 0), uid(s, req),
                    Long.parseLong(req.param("prereplytime", "0")), req.intParam("rn", 15));
            return Backend.ok().put("replies", replies)
                    .put("prereplytime", replies.length() > 0 ? replies.getJSONObject(replies.length() - 1).getLong("replytime") : 0);
        });

        // AddFavoriteRequest / DeleteFavoriteRequest (articleid = the question id).
        b.on(api + "/question/submit/addfavo", req -> {
            int uid = uid(s, req);
            if (uid == 0) return Backend.error(100, "请先登录");
            int qid = req.intParam("articleid", 0);
            if (s.find("questions", "qid", qid) == null) return Backend.error(1, "问题不存在");
            if (!isFavorite(s, qid, uid)) s.table("qa_favorites").put(new JSONObject().put("qid", qid).put("uid", uid).put("favotime", now()));
            return Backend.ok();
        });
        b.on(api + "/question/submit/delfavo", req -> {
            int uid = uid(s, req);
            if (uid == 0) return Backend.error(100, "请先登录");
            JSONArray t = s.table("qa_favorites");
            for (int i = t.length() - 1; i >= 0; i--) {
                JSONObject f = t.getJSONObject(i);
                if (f.optInt("qid") == req.intParam("articleid", 0) && f.optInt("uid") == uid) t.remove(i);
            }
            return Backend.ok();
        });

        // SubmitAdoptRequest (rid): the asker adopts one reply of the question as the best one.
        b.on(api + "/question/submit/adopt", req -> {
            int uid = uid(s, req);
            JSONObject r = s.find("qa_replies", "id", req.intParam("rid", 0));
            if (r == null) return Backend.error(1, "回答不存在");
            JSONObject q = s.find("questions", "qid", r.getInt("qid"));
            if (q == null || q.getJSONObject("asker").optInt("id") != uid) return Backend.error(1, "只有提问者可以采纳");
            if (hasAdopted(s, q.getInt("qid"))) return Backend.error(1, "你只能采纳一个哦");
            r.put("is_good", 1);
            q.put("adopted", r.getInt("id"));
            return Backend.ok();
        });

        // SubmitDeleteQuestionRequest (id) from the detail menu, DeleteQuestionRequest (qid) from
        // a list card: the asker deletes a question that has no answer yet.
        Backend.Handler delete = req -> {
            int uid = uid(s, req);
            int qid = req.intParam("id", req.intParam("qid", 0));
            JSONObject q = s.find("questions", "qid", qid);
            if (q == null) return Backend.error(1, "问题不存在");
            if (q.getJSONObject("asker").optInt("id") != uid) return Backend.error(1, "只能删除自己的问题");
            if (s.find("qa_replies", "qid", qid) != null) return Backend.error(1, "专家已回答，无法删除");
            s.remove("questions", "qid", qid);
            return Backend.ok();
        };
        b.on(api + "/question/submit/delq", delete);
        b.on(api + "/question/del", delete);

        // user.request.DelQRequest / DelRRequest (id), from the detail's cards: an admin removes a
        // question with its answers, or one answer, which the question no longer counts.
        b.on("api.example/user/admin/delq", req -> {
            if (!ArticleQuanSearchEndpoints.isAdmin(s, req)) return Backend.error(1, "没有权限");
            if (s.remove("questions", "qid", req.param("id", "")) == 0) return Backend.error(1, "问题不存在");
            s.remove("qa_replies", "qid", req.param("id", ""));
            return Backend.ok();
        });
        b.on("api.example/user/admin/delr", req -> {
            if (!ArticleQuanSearchEndpoints.isAdmin(s, req)) return Backend.error(1, "没有权限");
            JSONObject r = s.find("qa_replies", "id", req.param("id", ""));
            if (r == null) return Backend.error(1, "回答不存在");
            s.remove("qa_replies", "id", r.getInt("id"));
            JSONObject q = s.find("questions", "qid", r.getInt("qid"));
            if (q != null) q.put("replycount", Math.max(0, q.optInt("replycount") - 1));
            return Backend.ok();
        });

        // ReplyLikeRequest (replyid): the user likes a reply, which takes back a disagreement;
        // ReplyDislikeRequest (replyid) takes the like back. Both answer istuijian.
        b.on(api + "/question/submit/zan", req -> {
            int uid = uid(s, req);
            if (uid == 0) return Backend.error(100, "请先登录");
            JSONObject r = s.find("qa_replies", "id", req.intParam("replyid", 0));
            if (r == null) return Backend.error(1, "回答不存在");
            if (!mark(r, "zanusers", uid, true)) return Backend.error(1, "已经赞过了");
            mark(r, "disusers", uid, false);
            return Backend.ok().put("istuijian", r.optInt("istuijian"));
        });
        b.on(api + "/question/submit/diszan", req -> {
            int uid = uid(s, req);
            if (uid == 0) return Backend.error(100, "请先登录");
            JSONObject r = s.find("qa_replies", "id", req.intParam("replyid", 0));
            if (r == null) return Backend.error(1, "回答不存在");
            mark(r, "zanusers", uid, false);
            return Backend.ok().put("istuijian", r.optInt("istuijian"));
        });

        // RewardReplyRequest (rid, score): the user tips the replier with gold (score), no more than
        // the user has.
        b.on(api + "/question/submit/rewardreply", req -> {
            int uid = uid(s, req);
            if (uid == 0) return Backend.error(100, "请先登录");
            JSONObject r = s.find("qa_replies", "id", req.intParam("rid", 0));
            int score = req.intParam("score", 0);
            if (r == null || score <= 0) return Backend.error(1, "打赏失败");
            if (!EshopEndpoints.tip(s, uid, r.getJSONObject("replier").optInt("id"), score, "打赏回答")) return Backend.error(1, "金币不足");
            s.table("qa_rewards").put(new JSONObject().put("id", s.nextId("qa_rewards", "id")).put("rid", r.getInt("id"))
                    .put("uid", uid).put("score", score).put("ctime", now()));
            return Backend.ok();
        });

        // RewardReplyUsersRequest (rid, rn, pn): who tipped the reply, the latest first, with the
        // total tipped.
        b.on(api + "/question/rewardreplyusers", req -> {
            int rid = req.intParam("rid", 0), total = 0;
            JSONArray all = new JSONArray(), t = s.table("qa_rewards");
            for (int i = t.length() - 1; i >= 0; i--) {
                JSONObject w = t.getJSONObject(i);
                if (w.optInt("rid") != rid) continue;
                JSONObject u = userBrief(s, w.getInt("uid"));
                all.put(new JSONObject().put("id", w.getInt("uid")).put("name", u.optString("name"))
                        .put("portraitUrl", u.optString("portraitUrl")).put("portraitThumb", u.optString("portraitThumb"))
                        .put("rewardstr", "打赏了" + w.getInt("score") + "金币").put("ctime", w.getLong("ctime")));
                total += w.getInt("score");
            }
            JSONObject out = Backend.page(all, req.intParam("pn", 0), req.intParam("rn", 15), "list").put("scores", total);
            return out.put("preCreateTime", out.getJSONArray("list").length() > 0
                    ? out.getJSONArray("list").getJSONObject(out.getJSONArray("list").length() - 1).getLong("ctime") : 0);
        });

        // ---- asking and editing (SubmitQuestionContentActivity, SubmitQuestionEditActivity) ----

        // CreateQuestionRequest (content, extra, district, plants, qtags, pushUids (the invited
        // users), lat, lon, pics as a JSON array of uploaded object keys): stores the question and
        // answers it.
        b.on(api + "/question/submit/create", req -> {
            int uid = uid(s, req);
            if (uid == 0) return Backend.error(100, "请先登录");
            if (req.param("content", "").trim().isEmpty()) return Backend.error(1, "请输入问题内容");
            JSONObject q = new JSONObject().put("qid", s.nextId("questions", "qid")).put("title", "")
                    .put("asker", userBrief(s, uid)).put("asktime", now()).put("replycount", 0).put("status", 0);
            edit(s, q, req);
            s.table("questions").put(q);
            return Backend.ok().put("question", questionFor(s, q, uid));
        });

        // ModifyQuestionRequest (qid and the fields of create): the asker edits the question.
        b.on(api + "/question/submit/modify", req -> {
            int uid = uid(s, req);
            JSONObject q = s.find("questions", "qid", req.intParam("qid", 0));
            if (q == null) return Backend.error(1, "问题不存在");
            if (q.getJSONObject("asker").optInt("id") != uid) return Backend.error(1, "只能编辑自己的问题");
            if (req.param("content", "").trim().isEmpty()) return Backend.error(1, "请输入问题内容");
            edit(s, q, req);
            q.put("updatetime", now()).put("modifycount", q.optInt("modifycount") + 1);
            return Backend.ok().put("question", questionFor(s, q, uid));
        });

        // PushResultRequest (qid), read by QuestionSuccessActivity: articles on the question's
        // crops, else the latest ones.
        b.on(api + "/question/pushresult", req -> {
            JSONObject q = s.find("questions", "qid", req.intParam("qid", 0));
            JSONArray articles = s.table("article_list"), list = new JSONArray(), rest = new JSONArray();
            for (int i = 0; i < articles.length(); i++) {
                JSONObject a = articles.getJSONObject(i);
                boolean match = false;
                JSONArray crops = q == null ? null : q.optJSONArray("crops");
                for (int c = 0; crops != null && c < crops.length(); c++) {
                    match |= a.optString("title").contains(crops.getJSONObject(c).optString("name"));
                }
                (match ? list : rest).put(a);
            }
            for (int i = 0; i < rest.length() && list.length() < 5; i++) list.put(rest.get(i));
            return Backend.ok().put("list", list);
        });

        // ---- answers and follow-up chat (SubmitAnswerActivity, ChatListActivity) ----

        // SendChatMessageRequest (qid, ruid, content or pics): a message between the asker and the
        // replier ruid. The replier's first message is the reply itself.
        b.on(api + "/question/submit/sendchatmsg", req -> {
            int uid = uid(s, req), qid = req.intParam("qid", 0), ruid = req.intParam("ruid", 0);
            if (uid == 0) return Backend.error(100, "请先登录");
            JSONObject q = s.find("questions", "qid", qid);
            if (q == null) return Backend.error(1, "问题不存在");
            if (uid != ruid && uid != q.getJSONObject("asker").optInt("id")) return Backend.error(1, "无权发送");
            if (req.param("content", "").isEmpty() && keys(req.param("pics", "")).length() == 0) return Backend.error(1, "请输入内容");
            JSONObject r = replyOf(s, qid, ruid);
            if (r == null) {
                if (uid != ruid) return Backend.error(1, "回答不存在");
                r = new JSONObject().put("id", s.nextId("qa_replies", "id")).put("qid", qid).put("replytime", now())
                        .put("replier", userBrief(s, uid));
                pictures(r, req.param("content", ""), keys(req.param("pics", "")));
                s.table("qa_replies").put(r);
                q.put("replycount", q.optInt("replycount") + 1).put("status", 1);
            }
            JSONObject chat = new JSONObject().put("id", s.nextId("qa_chats", "id")).put("qid", qid).put("ruid", ruid)
                    .put("rid", r.getInt("id")).put("uid", uid).put("sendtime", now());
            pictures(chat, req.param("content", ""), keys(req.param("pics", "")));
            s.table("qa_chats").put(chat);
            return Backend.ok().put("reply", replyFor(s, r, uid)).put("chat", chat);
        });

        // ModifyReplyRequest (rid, qid, content, pics): the replier edits the reply.
        b.on(api + "/question/submit/modifyreply", req -> {
            int uid = uid(s, req);
            JSONObject r = s.find("qa_replies", "id", req.intParam("rid", 0));
            if (r == null) return Backend.error(1, "回答不存在");
            if (r.getJSONObject("replier").optInt("id") != uid) return Backend.error(1, "只能修改自己的回答");
            pictures(r, req.param("content", ""), keys(req.param("pics", "")));
            r.put("updatetime", now()).put("modifycount", r.optInt("modifycount") + 1);
            return Backend.ok().put("reply", replyFor(s, r, uid));
        });

        // ChatListRequest(qid, ruid, rn, pn): the asker, the replier and the messages, oldest
        // first, from the pn-th on (the app sends the count it holds); rn 0 (the first load) is all.
        b.on(api + "/question/chatn", req -> {
            int qid = req.intParam("qid", 0), ruid = req.intParam("ruid", 0);
            JSONObject q = s.find("questions", "qid", qid);
            if (q == null) return Backend.error(1, "问题不存在");
            JSONArray all = new JSONArray(), t = s.table("qa_chats"), list = new JSONArray();
            for (int i = 0; i < t.length(); i++) {
                JSONObject c = t.getJSONObject(i);
                if (c.optInt("qid") == qid && c.optInt("ruid") == ruid) all.put(c);
            }
            int from = req.intParam("pn", 0), rn = req.intParam("rn", 0) > 0 ? req.intParam("rn", 0) : all.length();
            for (int i = from; i < all.length() && i < from + rn; i++) list.put(all.get(i));
            return Backend.ok().put("asker", q.getJSONObject("asker")).put("replier", userBrief(s, ruid))
                    .put("list", list).put("hasMore", from + rn < all.length());
        });

        // ---- snippets (MySnippetListActivity, SnippetEditActivity, ChatListActivity) ----

        b.on(api + "/snippet/list", req -> Backend.page(snippets(s, uid(s, req), ""), req.intParam("pn", 0), req.intParam("rn", 15), "list"));
        b.on(api + "/snippet/search", req -> Backend.page(snippets(s, uid(s, req), req.param("word", "")),
                req.intParam("pn", 0), req.intParam("rn", 15), "list"));
        b.on(api + "/snippet/submit/add", req -> {
            int uid = uid(s, req);
            if (uid == 0) return Backend.error(100, "请先登录");
            if (req.param("content", "").trim().isEmpty()) return Backend.error(1, "请输入内容");
            JSONObject sn = new JSONObject().put("id", s.nextId("qa_snippets", "id")).put("uid", uid)
                    .put("content", req.param("content", "")).put("ctime", now());
            s.table("qa_snippets").put(sn);
            return Backend.ok().put("id", sn.getInt("id"));
        });
        b.on(api + "/snippet/submit/edit", req -> {
            JSONObject sn = s.find("qa_snippets", "id", req.intParam("id", 0));
            if (sn == null || sn.optInt("uid") != uid(s, req)) return Backend.error(1, "常用语不存在");
            if (req.param("content", "").trim().isEmpty()) return Backend.error(1, "请输入内容");
            sn.put("content", req.param("content", ""));
            return Backend.ok().put("id", sn.getInt("id"));
        });

        b.on(api + "/snippet/submit/del", req -> {
            JSONObject sn = s.find("qa_snippets", "id", req.intParam("id", 0));
            if (sn == null || sn.optInt("uid") != uid(s, req)) return Backend.error(1, "常用语不存在");
            s.remove("qa_snippets", "id", sn.getInt("id"));
            return Backend.ok();
        });

        // ---- comments and disagreements (CommentListActivity, SubmitCommentActivity) ----

        // QuestionCommentsRequest (rid, rn, order, pretime, disapproval): the reply's comments or
        // disagreements, in the order asked, after the cursor pretime; with the reply's state.
        b.on(api + "/question/comments", req -> {
            int uid = uid(s, req);
            JSONObject r = s.find("qa_replies", "id", req.intParam("rid", 0));
            if (r == null) return Backend.error(1, "回答不存在");
            boolean asc = "asc".equals(req.param("order", "desc"));
            long pretime = Long.parseLong(req.param("pretime", "0"));
            int rn = req.intParam("rn", 15);
            JSONArray t = s.table("qa_comments"), list = new JSONArray();
            for (int n = 0; n < t.length() && list.length() < rn; n++) {
                JSONObject c = t.getJSONObject(asc ? n : t.length() - 1 - n);
                if (c.optInt("rid") != r.getInt("id") || c.optInt("disapproval") != req.intParam("disapproval", 0)) continue;
                if (pretime > 0 && (asc ? c.getLong("ctime") <= pretime : c.getLong("ctime") >= pretime)) continue;
                list.put(commentFor(s, c));
            }
            JSONObject out = replyState(Backend.ok(), r, uid).put("qid", r.getInt("qid"))
                    .put("isfollow", 0).put("data", list).put("hasMore", list.length() == rn);
            return out.put("time", list.length() > 0 ? list.getJSONObject(list.length() - 1).getLong("ctime") : pretime);
        });

        // PlainUrlRequest comment / disagree2 (rid, toasker, touid, tocid, disapproval, content,
        // pics): stores the comment; a disagreement also marks the reply disapproved by the user.
        Backend.Handler comment = req -> {
            int uid = uid(s, req);
            if (uid == 0) return Backend.error(100, "请先登录");
            JSONObject r = s.find("qa_replies", "id", req.intParam("rid", 0));
            if (r == null) return Backend.error(1, "回答不存在");
            if (req.param("content", "").trim().isEmpty()) return Backend.error(1, "请输入内容");
            int disapproval = req.path.endsWith("disagree2") ? 1 : 0;
            JSONObject c = new JSONObject().put("id", s.nextId("qa_comments", "id")).put("rid", r.getInt("id"))
                    .put("uid", uid).put("touid", req.intParam("touid", 0)).put("tocid", req.intParam("tocid", 0))
                    .put("toasker", req.intParam("toasker", 0)).put("disapproval", disapproval).put("ctime", now());
            pictures(c, req.param("content", ""), keys(req.param("pics", "")));
            s.table("qa_comments").put(c);
            if (disapproval == 1) {
                mark(r, "disusers", uid, true);
                mark(r, "zanusers", uid, false);
            }
            r.put("cmtcount", r.optInt("cmtcount") + 1);
            return replyState(Backend.ok(), r, uid).put("data", commentFor(s, c));
        };
        b.on("app.example/question/submit/comment", comment);
        b.on("app.example/question/submit/disagree2", comment);

        // CustomUrlRequest delcomment / deldisagree (cid): the author deletes the comment.
        Backend.Handler delComment = req -> {
            JSONObject c = s.find("qa_comments", "id", req.intParam("cid", 0));
            if (c == null || c.optInt("uid") != uid(s, req)) return Backend.error(1, "评论不存在");
            s.remove("qa_comments", "id", c.getInt("id"));
            JSONObject r = s.find("qa_replies", "id", c.getInt("rid"));
            if (r != null) {
                r.put("cmtcount", Math.max(0, r.optInt("cmtcount") - 1));
                if (c.optInt("disapproval") == 1) mark(r, "disusers", c.getInt("uid"), false);
            }
            return r == null ? Backend.ok() : replyState(Backend.ok(), r, uid(s, req));
        };
        b.on("app.example/question/submit/delcomment", delComment);
        b.on("app.example/question/submit/deldisagree", delComment);

        // ResolveQuestionRequest (qid, resolve 1 / -1, option, resolvestr): the asker reports the
        // question solved or not.
        b.on(api + "/question/submit/resolve", req -> {
            JSONObject q = s.find("questions", "qid", req.intParam("qid", 0));
            if (q == null) return Backend.error(1, "问题不存在");
            if (q.getJSONObject("asker").optInt("id") != uid(s, req)) return Backend.error(1, "只有提问者可以反馈");
            q.put("resolve", req.intParam("resolve", 0)).put("resolveoption", req.intParam("option", 0))
                    .put("resolvestr", req.param("resolvestr", ""));
            return Backend.ok();
        });

        // AndroidRecommendRequest (rn, precreatetime), the 精选 tab: the chosen questions older
        // than the cursor, each with its most liked reply.
        b.on(api + "/question/androidrecmd", req -> {
            int uid = uid(s, req), rn = req.intParam("rn", 15);
            long before = Long.parseLong(req.param("precreatetime", "0"));
            JSONArray all = s.table("questions"), list = new JSONArray();
            long last = 0;
            for (int i = all.length() - 1; i >= 0 && list.length() < rn; i--) {
                JSONObject q = all.getJSONObject(i);
                long t = q.optLong("asktime");
                if (!q.optBoolean("chosen") || (before > 0 && t >= before)) continue;
                JSONObject best = null;
                JSONArray replies = repliesOf(s, q.getInt("qid"), uid, 0, 100);
                for (int r = 0; r < replies.length(); r++) {
                    if (best == null || replies.getJSONObject(r).optInt("zancount") > best.optInt("zancount")) best = replies.getJSONObject(r);
                }
                if (best == null) continue;
                list.put(new JSONObject().put("item_type", 1).put("question", questionFor(s, q, uid)).put("reply", best));
                last = t;
            }
            return Backend.ok().put("list", list).put("pretime", last).put("hasMore", list.length() == rn);
        });
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static int uid(Backend.Store s, Backend.Req req) throws Exception {
        JSONObject u = Endpoints.userOfToken(s, req.app.get("token"));
        return u == null ? 0 : u.optInt("id");
    }

    /** A user as the app's cards show one (UserModel fields). */
    static JSONObject userBrief(Backend.Store s, int uid) throws Exception {
        JSONObject u = Endpoints.findById(s.table("users"), uid);
        return u == null ? new JSONObject().put("id", uid) : new JSONObject(u.toString());
    }

    /** Image URLs for object keys: ones this backend serves from the bucket. */
    static String ossUrl(String key) {
        return key.startsWith("http") ? key : "http://" + OSS_HOST + "/" + key;
    }

    /** The picture keys of a "pics" parameter: a JSON array, or one key / keys joined by commas. */
    static JSONArray keys(String pics) throws Exception {
        if (pics.startsWith("[")) return new JSONArray(pics);
        JSONArray out = new JSONArray();
        for (String k : pics.split(",")) if (!k.trim().isEmpty()) out.put(k.trim());
        return out;
    }

    /** Sets content and the picture fields (pics, picUrls, picThumbs) of a row. */
    static void pictures(JSONObject row, String content, JSONArray keys) throws Exception {
        JSONArray urls = new JSONArray();
        for (int i = 0; i < keys.length(); i++) urls.put(ossUrl(keys.getString(i)));
        row.put("content", content).put("pics", keys).put("picUrls", urls).put("picThumbs", urls);
    }

    /** Applies the fields of a create / modify request to a question. */
    static void edit(Backend.Store s, JSONObject q, Backend.Req req) throws Exception {
        pictures(q, req.param("content", ""), keys(req.param("pics", "")));
        q.put("extra", req.param("extra", "")).put("address", req.param("district", ""))
                .put("district", req.param("district", ""))
                .put("lat", Double.parseDouble(req.param("lat", "0"))).put("lon", Double.parseDouble(req.param("lon", "0")));
        if (req.params.containsKey("plants")) {
            JSONArray crops = new JSONArray();
            for (String key : req.param("plants", "").split(",")) {
                JSONObject crop = crop(s, key);
                if (crop != null) crops.put(crop);
            }
            q.put("crops", crops);
        }
        if (req.params.containsKey("qtags")) {
            JSONArray tags = new JSONArray(), all = ((JSONObject) s.value("res")).getJSONArray("qtags");
            for (String k : req.param("qtags", "").split(",")) {
                for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).optString("k").equals(k)) tags.put(all.get(i));
            }
            q.put("tags", tags);
        }
        if (req.params.containsKey("pushUids")) q.put("pushUids", new JSONArray(StoreEndpoints.ints(req.param("pushUids", ""))));
    }

    /** The crop of the key in the catalogue res.plants (CropItemModel: key, name, py), or null. */
    static JSONObject crop(Backend.Store s, String key) throws Exception {
        JSONArray cats = ((JSONObject) s.value("res")).getJSONArray("plants");
        for (int i = 0; i < cats.length(); i++) {
            JSONArray items = cats.getJSONObject(i).getJSONArray("plants");
            for (int j = 0; j < items.length(); j++) {
                if (items.getJSONObject(j).optString("key").equals(key)) return items.getJSONObject(j);
            }
        }
        return null;
    }

    /** The question with the flags for the user who asks: favorite, editable, can reply, own reply. */
    static JSONObject questionFor(Backend.Store s, JSONObject q, int uid) throws Exception {
        JSONObject out = new JSONObject(q.toString());
        boolean asker = uid != 0 && q.getJSONObject("asker").optInt("id") == uid;
        JSONObject mine = replyOf(s, q.getInt("qid"), uid);
        out.put("is_fav", isFavorite(s, q.getInt("qid"), uid))
                .put("editable", asker && q.optInt("replycount") == 0)
                .put("canreply", !asker && mine == null)
                .put("feedback", asker && q.optInt("replycount") > 0 && !q.has("resolve"));
        if (mine != null) out.put("myreply", replyFor(s, mine, uid));
        return out;
    }

    /** The reply with its counts and the user's own like / disagreement. */
    static JSONObject replyFor(Backend.Store s, JSONObject r, int uid) throws Exception {
        JSONObject out = replyState(new JSONObject(r.toString()), r, uid);
        out.put("disapproval", count(r, "disusers")).remove("zanusers");
        out.remove("disusers");
        boolean rewarded = false;
        JSONArray t = s.table("qa_rewards"), users = new JSONArray();
        for (int i = 0; i < t.length(); i++) {
            JSONObject w = t.getJSONObject(i);
            if (w.optInt("rid") != r.getInt("id")) continue;
            rewarded |= w.optInt("uid") == uid;
            users.put(userBrief(s, w.getInt("uid")));
        }
        return out.put("rewarded", rewarded ? 1 : 0).put("rewardusers", users);
    }

    static JSONObject replyState(JSONObject out, JSONObject r, int uid) throws Exception {
        return out.put("zancount", count(r, "zanusers")).put("haszan", has(r, "zanusers", uid) ? 1 : 0)
                .put("hasdisapproval", has(r, "disusers", uid) ? 1 : 0);
    }

    /** The replies of a question older than the cursor (0: all), the adopted one first, rn at most. */
    static JSONArray repliesOf(Backend.Store s, int qid, int uid, long before, int rn) throws Exception {
        JSONArray t = s.table("qa_replies"), out = new JSONArray();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = t.length() - 1; i >= 0 && out.length() < rn; i--) {
                JSONObject r = t.getJSONObject(i);
                boolean good = r.optInt("is_good") > 0;
                if (r.optInt("qid") != qid || (pass == 0) != good || (before > 0 && r.optLong("replytime") >= before)) continue;
                out.put(replyFor(s, r, uid));
            }
        }
        return out;
    }

    static JSONObject replyOf(Backend.Store s, int qid, int ruid) throws Exception {
        JSONArray t = s.table("qa_replies");
        for (int i = 0; i < t.length(); i++) {
            JSONObject r = t.getJSONObject(i);
            if (r.optInt("qid") == qid && r.getJSONObject("replier").optInt("id") == ruid) return r;
        }
        return null;
    }

    static boolean hasAdopted(Backend.Store s, int qid) throws Exception {
        JSONArray t = s.table("qa_replies");
        for (int i = 0; i < t.length(); i++) {
            if (t.getJSONObject(i).optInt("qid") == qid && t.getJSONObject(i).optInt("is_good") > 0) return true;
        }
        return false;
    }

    static boolean isFavorite(Backend.Store s, int qid, int uid) throws Exception {
        JSONArray t = s.table("qa_favorites");
        for (int i = 0; i < t.length(); i++) {
            if (t.getJSONObject(i).optInt("qid") == qid && t.getJSONObject(i).optInt("uid") == uid) return true;
        }
        return false;
    }

    /** Adds (on) or takes away the user in the row's list; answers whether it changed. */
    static boolean mark(JSONObject row, String list, int uid, boolean on) throws Exception {
        JSONArray ids = row.optJSONArray(list);
        if (ids == null) row.put(list, ids = new JSONArray());
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getInt(i) == uid) {
                if (!on) ids.remove(i);
                return !on;
            }
        }
        if (on) ids.put(uid);
        return on;
    }

    static boolean has(JSONObject row, String list, int uid) throws Exception {
        JSONArray ids = row.optJSONArray(list);
        for (int i = 0; ids != null && i < ids.length(); i++) if (ids.getInt(i) == uid) return true;
        return false;
    }

    static int count(JSONObject row, String list) {
        JSONArray ids = row.optJSONArray(list);
        return ids == null ? row.optInt(list.equals("zanusers") ? "zancount" : "disapproval") : ids.length();
    }

    static JSONObject commentFor(Backend.Store s, JSONObject c) throws Exception {
        JSONObject out = new JSONObject(c.toString()).put("uinfo", userBrief(s, c.getInt("uid")));
        if (c.optInt("touid") > 0) out.put("toUser", userBrief(s, c.getInt("touid")));
        return out;
    }

    /** The user's snippets containing the word, the latest first. */
    static JSONArray snippets(Backend.Store s, int uid, String word) throws Exception {
        JSONArray t = s.table("qa_snippets"), out = new JSONArray();
        for (int i = t.length() - 1; i >= 0; i--) {
            JSONObject sn = t.getJSONObject(i);
            if (sn.optInt("uid") == uid && sn.optString("content").contains(word)) out.put(sn);
        }
        return out;
    }
}
