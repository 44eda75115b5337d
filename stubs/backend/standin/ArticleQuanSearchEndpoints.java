/*
 * The stand-in server's endpoints for one area of the app (see Backend, Endpoints). Each handler
 * is written from the app code that calls it.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ArticleQuanSearchEndpoints {

    private ArticleQuanSearchEndpoints() {
    }

    static void register(final Backend b) {
        final Backend.Store s = b.store;

        // ---- article (article.request.*): articles come from the seed table article_list ----

        // ArticleListRequest(offset, limit), read by ArticleListActivity / ArticleActivity: "list",
        // newest first.
        b.on("api.example/article/list", req -> {
            JSONArray all = newestFirst(s.table("article_list"), "sendtime");
            return slice(all, req.intParam("offset", 0), req.intParam("limit", 15), "list");
        });

        // ArticleDetailRequest (id): "data" is the article with its counts and the user's flags.
        b.on("api.example/article/detail", req -> {
            JSONObject a = s.find("article_list", "id", req.param("id", ""));
            if (a == null) return Backend.error(1, "文章不存在");
            return Backend.ok().put("data", articleFor(s, a, uid(s, req)));
        });

        // ZanRequest (articleid): likes the article, or takes the like back.
        b.on("api.example/article/submit/zan", req -> {
            int uid = uid(s, req);
            if (uid == 0) return Backend.error(100, "请先登录");
            int id = req.intParam("articleid", 0);
            if (s.find("article_list", "id", id) == null) return Backend.error(1, "文章不存在");
            if (rowOf(s, "article_zans", "articleid", id, uid) != null) {
                removeRow(s, "article_zans", "articleid", id, uid);
            } else {
                s.table("article_zans").put(new JSONObject().put("articleid", id).put("uid", uid));
            }
            return Backend.ok();
        });

        // FavoRequest (articleid) on addfavo / delfavo.
        b.on("api.example/article/submit/addfavo", req -> {
            int uid = uid(s, req);
            if (uid == 0) return Backend.error(100, "请先登录");
            int id = req.intParam("articleid", 0);
            if (s.find("article_list", "id", id) == null) return Backend.error(1, "文章不存在");
            if (rowOf(s, "article_favos", "articleid", id, uid) == null) {
                s.table("article_favos").put(new JSONObject().put("articleid", id).put("uid", uid).put("favotime", now()));
            }
            return Backend.ok();
        });
        b.on("api.example/article/submit/delfavo", req -> {
            int uid = uid(s, req);
            if (uid == 0) return Backend.error(100, "请先登录");
            removeRow(s, "article_favos", "articleid", req.intParam("articleid", 0), uid);
            return Backend.ok();
        });

        // FavoListRequest(offset, limit), read by article.ui.FavoListActivity: "favolist" of
        // {articleid, title, favotime, srctype}, the latest first.
        b.on("api.example/article/favolist", req -> {
            int uid = uid(s, req);
            if (uid == 0) return Backend.error(100, "请先登录");
            JSONArray mine = new JSONArray();
            for (JSONObject f : rows(newestFirst(s.table("article_favos"), "favotime"))) {
                JSONObject a = s.find("article_list", "id", f.optInt("articleid"));
                if (f.optInt("uid") == uid && a != null) {
                    mine.put(new JSONObject().put("articleid", a.optInt("id")).put("title", a.optString("title"))
                            .put("favotime", f.optLong("favotime")).put("srctype", 0));
                }
            }
            return slice(mine, req.intParam("offset", 0), req.intParam("limit", 15), "favolist");
        });

        // article CommentListRequest(offset, limit, articleid[, lastid]): "list", the newest first;
        // with lastid, the comments older than that one.
        b.on("api.example/article/comments", req -> {
            int id = req.intParam("articleid", 0), lastId = req.intParam("lastid", 0);
            JSONArray list = new JSONArray();
            for (JSONObject c : rows(newestFirst(s.table("article_comments"), "id"))) {
                if (c.optInt("articleid") == id && (lastId <= 0 || c.optInt("id") < lastId)) {
                    list.put(new JSONObject(c.toString()).put("user", userJson(s, c.optInt("uid"))));
                }
            }
            return slice(list, lastId > 0 ? 0 : req.intParam("offset", 0), req.intParam("limit", 15), "list");
        });

        // CommentPostRequest (articleid, content).
        b.on("api.example/article/submit/comment", req -> {
            int uid = uid(s, req);
            if (uid == 0) return Backend.error(100, "请先登录");
            String content = req.param("content", "").trim();
            if (content.isEmpty()) return Backend.error(1, "请输入评论内容");
            int id = req.intParam("articleid", 0);
            if (s.find("article_list", "id", id) == null) return Backend.error(1, "文章不存在");
            s.table("article_comments").put(new JSONObject().put("id", s.nextId("article_comments", "id"))
                    .put("articleid", id).put("uid", uid).put("content", content).put("sendtime", now()));
            return Backend.ok();
        });

        // ---- quan, the circle feed (quan.request.*) ----

        // LatestRequest(rn[, precreatetime]): "list" of posts, newest first, older than
        // precreatetime when paging.
        b.on("api.example/quan/latest", req -> {
            long before = Long.parseLong(req.param("precreatetime", "0"));
            int uid = uid(s, req), rn = req.intParam("rn", 15);
            JSONArray list = new JSONArray();
            for (JSONObject p : rows(newestFirst(s.table("quan_posts"), "ctime"))) {
                if ((before <= 0 || p.optLong("ctime") < before) && list.length() < rn) list.put(postFor(s, p, uid));
            }
            return Backend.ok().put("list", list).put("hasMore", list.length() == rn);
        });

        // UserTopicRequest(rn, [pn,] uid): one user's posts, pn items skipped.
        b.on("api.example/quan/usertopic", req -> {
            int viewer = uid(s, req), author = req.intParam("uid", 0);
            JSONArray list = new JSONArray();
            for (JSONObject p : rows(newestFirst(s.table("quan_posts"), "ctime"))) {
                if (p.optInt("uid") == author) list.put(postFor(s, p, viewer));
            }
            return slice(list, req.intParam("pn", 0), req.intParam("rn", 15), "list");
        });

        // TopicRequest(rn) + id: the post as "topic" and its first comments.
        b.on("api.example/quan/topic", req -> {
            JSONObject p = s.find("quan_posts", "id", req.param("id", ""));
            if (p == null) return Backend.error(1, "该圈子已删除");
            return Backend.ok().put("topic", postFor(s, p, uid(s, req)))
                    .put("comments", commentsOf(s, p.optInt("id"), 0, req.intParam("rn", 15)));
        });

        // quan CommentListRequest(rn, pn) + tid: the comments after the pn already shown.
        b.on("api.example/quan/comments", req -> Backend.ok()
                .put("comments", commentsOf(s, req.intParam("tid", 0), req.intParam("pn", 0), req.intParam("rn", 15))));

        // CommentSubmitRequest (tid, content): stored, and the post's author gets a reply message.
        b.on("api.example/quan/submit/comment", req -> {
            int uid = uid(s, req);
            if (uid == 0) return Backend.error(100, "请先登录");
            JSONObject p = s.find("quan_posts", "id", req.param("tid", ""));
            if (p == null) return Backend.error(1, "该圈子已删除");
            String content = req.param("content", "").trim();
            if (content.isEmpty()) return Backend.error(1, "请输入回复内容");
            s.table("quan_comments").put(new JSONObject().put("id", s.nextId("quan_comments", "id"))
                    .put("tid", p.optInt("id")).put("uid", uid).put("content", content).put("ctime", now()));
            message(s, p, uid, 0, content);
            return Backend.ok();
        });

        // ZanSubmitRequest (tid): one like a user; the author gets a like message.
        b.on("api.example/quan/submit/zan", req -> {
            int uid = uid(s, req);
            if (uid == 0) return Backend.error(100, "请先登录");
            JSONObject p = s.find("quan_posts", "id", req.param("tid", ""));
            if (p == null) return Backend.error(1, "该圈子已删除");
            if (rowOf(s, "quan_zans", "tid", p.optInt("id"), uid) != null) return Backend.error(1, "已经赞过了");
            s.table("quan_zans").put(new JSONObject().put("tid", p.optInt("id")).put("uid", uid).put("ctime", now()));
            message(s, p, uid, 1, "");
            return Backend.ok();
        });

        // PublishRequest (content, category, province, city, addr, district, lat, lon, pics: the
        // OSS keys of the uploaded photos, served back from the bucket).
        b.on("api.example/quan/submit/publish", req -> {
            int uid = uid(s, req);
            if (uid == 0) return Backend.error(100, "请先登录");
            JSONArray urls = new JSONArray(), thumbs = new JSONArray();
            for (String pic : req.param("pics", "").split(",")) {
                if (!pic.trim().isEmpty()) {
                    urls.put(QuestionEndpoints.ossUrl(pic.trim()));
                    thumbs.put(QuestionEndpoints.ossUrl(pic.trim()));
                }
            }
            String content = req.param("content", "").trim();
            if (content.isEmpty() && urls.length() == 0) return Backend.error(1, "请输入内容或选择图片");
            if (urls.length() > 6) return Backend.error(1, "最多6张图片");
            JSONObject p = new JSONObject().put("id", s.nextId("quan_posts", "id")).put("uid", uid)
                    .put("content", content).put("addr", req.param("addr", "")).put("province", req.param("province", ""))
                    .put("city", req.param("city", "")).put("district", req.param("district", ""))
                    .put("lat", req.param("lat", "0")).put("lon", req.param("lon", "0"))
                    .put("ctime", now()).put("picUrls", urls).put("picThumbs", thumbs);
            s.table("quan_posts").put(p);
            return Backend.ok().put("id", p.getInt("id"));
        });

        // MsgListRequest(rn[, pretime]): the signed-in user's replies and likes, newest first.
        b.on("api.example/quan/msg/list", req -> {
            int uid = uid(s, req);
            if (uid == 0) return Backend.error(100, "请先登录");
            long before = Long.parseLong(req.param("pretime", "0"));
            int rn = req.intParam("rn", 15);
            JSONArray list = new JSONArray();
            for (JSONObject m : rows(newestFirst(s.table("quan_msgs"), "id"))) {
                if (m.optInt("touid") == uid && (before <= 0 || m.optLong("ctime") < before) && list.length() < rn) {
                    list.put(new JSONObject(m.toString()).put("fuInfo", userJson(s, m.optInt("fuid"))));
                }
            }
            return Backend.ok().put("list", list);
        });

        // user.request.DelQuanRequest / DelQuancRequest (id): an admin removes a post / comment.
        b.on("api.example/user/admin/delquan", req -> {
            if (!isAdmin(s, req)) return Backend.error(1, "没有权限");
            if (s.remove("quan_posts", "id", req.param("id", "")) == 0) return Backend.error(1, "该圈子已删除");
            s.remove("quan_comments", "tid", req.param("id", ""));
            s.remove("quan_zans", "tid", req.param("id", ""));
            s.remove("quan_msgs", "qid", req.param("id", ""));
            return Backend.ok();
        });
        b.on("api.example/user/admin/delquanc", req -> {
            if (!isAdmin(s, req)) return Backend.error(1, "没有权限");
            if (s.remove("quan_comments", "id", req.param("id", "")) == 0) return Backend.error(1, "该回复已删除");
            return Backend.ok();
        });

        // ---- search (search.request.*) ----

        // KeywordSearchRequest (word): the first results of each kind under "q", "u", "article",
        // each {data, hasMore}; the word goes into the searcher's history.
        b.on("api.app.example/search", req -> {
            String word = req.param("word", "").trim();
            if (!word.isEmpty()) {
                s.table("search_history").put(new JSONObject().put("who", searcher(req)).put("word", word).put("time", now()));
            }
            return Backend.ok().put("q", section(questionsMatching(s, word), 3))
                    .put("u", section(usersMatching(s, word), 3))
                    .put("article", section(articlesMatching(s, word, uid(s, req)), 3));
        });

        // AdListRequest: the searcher's history (latest first, once each), the operator's hot
        // words and the articles put forward as ads ({id, word}).
        b.on("api.app.example/search/wordsug", req -> {
            JSONArray history = new JSONArray();
            List<String> seenWords = new ArrayList<>();
            for (JSONObject h : rows(newestFirst(s.table("search_history"), "time"))) {
                if (h.optString("who").equals(searcher(req)) && !seenWords.contains(h.optString("word")) && seenWords.size() < 10) {
                    seenWords.add(h.optString("word"));
                    history.put(h.optString("word"));
                }
            }
            JSONArray ads = new JSONArray();
            for (JSONObject a : rows(s.table("article_list"))) {
                if (a.optBoolean("ad")) ads.put(new JSONObject().put("id", a.optInt("id")).put("word", a.optString("title")));
            }
            return Backend.ok().put("history", history).put("hot", s.table("search_hot")).put("ad", ads);
        });

        // QuestionSearchRequest / ArticleSearchRequest / SearchRequest (word, rn, pn = offset):
        // "data".
        b.on("api.app.example/search/q", req ->
                slice(questionsMatching(s, req.param("word", "")), req.intParam("pn", 0), req.intParam("rn", 15), "data"));
        b.on("api.app.example/search/article", req ->
                slice(articlesMatching(s, req.param("word", ""), uid(s, req)), req.intParam("pn", 0), req.intParam("rn", 15), "data"));
        b.on("api.app.example/search/user", req ->
                slice(usersMatching(s, req.param("word", "")), req.intParam("pn", 0), req.intParam("rn", 15), "data"));
    }

    // ---- helpers ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static int uid(Backend.Store s, Backend.Req req) throws Exception {
        JSONObject u = Endpoints.userOfToken(s, req.app.get("token"));
        return u == null ? 0 : u.optInt("id");
    }

    static boolean isAdmin(Backend.Store s, Backend.Req req) throws Exception {
        JSONObject u = Endpoints.userOfToken(s, req.app.get("token"));
        return u != null && u.optBoolean("isAdmin");
    }

    /** Whose search history: the signed-in user, else the device. */
    static String searcher(Backend.Req req) {
        String token = req.app.get("token");
        return token != null && !token.isEmpty() ? token : String.valueOf(req.app.get("aid"));
    }

    static JSONObject userJson(Backend.Store s, int uid) throws Exception {
        JSONObject u = s.find("users", "id", uid);
        return u == null ? new JSONObject().put("id", uid) : u;
    }

    static List<JSONObject> rows(JSONArray a) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    static JSONArray newestFirst(JSONArray a, String field) throws Exception {
        List<JSONObject> l = rows(a);
        l.sort((x, y) -> Long.compare(y.optLong(field), x.optLong(field)));
        return new JSONArray(l);
    }

    /** Items [offset, offset+limit) under key, with hasMore. */
    static JSONObject slice(JSONArray all, int offset, int limit, String key) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = Math.max(0, offset); i < Math.min(all.length(), offset + limit); i++) list.put(all.get(i));
        return Backend.ok().put(key, list).put("hasMore", offset + limit < all.length());
    }

    static JSONObject rowOf(Backend.Store s, String table, String idField, int id, int uid) throws Exception {
        for (JSONObject r : rows(s.table(table))) {
            if (r.optInt(idField) == id && r.optInt("uid") == uid) return r;
        }
        return null;
    }

    static void removeRow(Backend.Store s, String table, String idField, int id, int uid) throws Exception {
        JSONObject r = rowOf(s, table, idField, id, uid);
        if (r == null) return;
        JSONArray t = s.table(table);
        synchronized (s) {
            for (int i = 0; i < t.length(); i++) {
                if (t.get(i) == r) {
                    t.remove(i);
                    break;
                }
            }
        }
    }

    static int count(Backend.Store s, String table, String field, int value) throws Exception {
        int n = 0;
        for (JSONObject r : rows(s.table(table))) if (r.optInt(field) == value) n++;
        return n;
    }

    /** The article as the app's ArticleModel reads it: counts and the viewer's flags. */
    static JSONObject articleFor(Backend.Store s, JSONObject a, int uid) throws Exception {
        int id = a.optInt("id");
        return new JSONObject(a.toString())
                .put("cmtcount", count(s, "article_comments", "articleid", id))
                .put("zancount", count(s, "article_zans", "articleid", id))
                .put("zaned", rowOf(s, "article_zans", "articleid", id, uid) != null)
                .put("favo", rowOf(s, "article_favos", "articleid", id, uid) != null);
    }

    /** The post as QuanModel reads it: authorInfo, counts, likers and the viewer's like. */
    static JSONObject postFor(Backend.Store s, JSONObject p, int uid) throws Exception {
        int id = p.optInt("id");
        JSONArray zanList = new JSONArray();
        for (JSONObject z : rows(s.table("quan_zans"))) if (z.optInt("tid") == id) zanList.put(userJson(s, z.optInt("uid")));
        return new JSONObject(p.toString()).put("authorInfo", userJson(s, p.optInt("uid")))
                .put("rcount", count(s, "quan_comments", "tid", id)).put("zcount", zanList.length())
                .put("zanList", zanList).put("zaned", rowOf(s, "quan_zans", "tid", id, uid) != null);
    }

    /** A post's comments in the order written, from the skip-th on. */
    static JSONArray commentsOf(Backend.Store s, int tid, int skip, int rn) throws Exception {
        JSONArray out = new JSONArray();
        int n = 0;
        for (JSONObject c : rows(s.table("quan_comments"))) {
            if (c.optInt("tid") == tid && n++ >= skip && out.length() < rn) {
                out.put(new JSONObject(c.toString()).put("authorInfo", userJson(s, c.optInt("uid"))));
            }
        }
        return out;
    }

    /** A reply (mtype 0) or like (1) message to the post's author, unless from the author. */
    static void message(Backend.Store s, JSONObject post, int from, int mtype, String content) throws Exception {
        if (post.optInt("uid") == from) return;
        JSONArray pics = post.optJSONArray("picThumbs");
        boolean pic = pics != null && pics.length() > 0;
        s.table("quan_msgs").put(new JSONObject().put("id", s.nextId("quan_msgs", "id")).put("touid", post.optInt("uid"))
                .put("fuid", from).put("qid", post.optInt("id")).put("mtype", mtype).put("content", content)
                .put("ctime", now()).put("stype", pic ? 1 : 0).put("scontent", post.optString("content"))
                .put("spicThumb", pic ? pics.getString(0) : ""));
    }

    static JSONObject section(JSONArray all, int n) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < Math.min(n, all.length()); i++) data.put(all.get(i));
        return new JSONObject().put("data", data).put("hasMore", all.length() > n);
    }

    static boolean matches(String text, String word) {
        return !word.isEmpty() && text != null && text.contains(word);
    }

    static JSONArray questionsMatching(Backend.Store s, String word) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject q : rows(newestFirst(s.table("questions"), "asktime"))) {
            if (matches(q.optString("title") + " " + q.optString("content"), word.trim())) out.put(q);
        }
        return out;
    }

    static JSONArray usersMatching(Backend.Store s, String word) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject u : rows(s.table("users"))) if (matches(u.optString("name"), word.trim())) out.put(u);
        return out;
    }

    static JSONArray articlesMatching(Backend.Store s, String word, int uid) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject a : rows(newestFirst(s.table("article_list"), "sendtime"))) {
            if (matches(a.optString("title") + " " + a.optString("excerpt"), word.trim())) out.put(articleFor(s, a, uid));
        }
        return out;
    }
}
