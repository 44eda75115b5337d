/*
 * The stand-in server's endpoints for one area of the app (see Backend, Endpoints). Each handler
 * is written from the app code that calls it.
 * Area: message centre, private chat, 农查查 check search, share report, feedback, the start-up
 * page's picture and the update package.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

final class MiscEndpoints {

    private MiscEndpoints() {
    }

    static void register(final Backend b) {
        final Backend.Store s = b.store;

        // msg.request.MessageListRequest (MsgListActivity): the signed-in user's messages of one
        // tab (cate 1 replies, 2 trends, 3 notices), newest first, older than pretime when paging.
        b.on("api.example/user/msg/list", req -> {
            JSONObject me = Endpoints.userOfToken(s, req.app.get("token"));
            if (me == null) return Backend.error(100, "请先登录");
            int cate = req.intParam("cate", 1), rn = req.intParam("rn", 15);
            long before = Long.parseLong(req.param("pretime", "0"));
            JSONArray all = s.table("msg_messages"), list = new JSONArray();
            int left = 0;
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject m = all.getJSONObject(i);
                if (m.optInt("uid") != me.optInt("id") || m.optInt("cate") != cate
                        || (before > 0 && m.optLong("ctime") >= before)) continue;
                if (list.length() < rn) list.put(m); else left++;
            }
            return Backend.ok().put("list", list).put("hasMore", left > 0);
        });

        // msg.request.ChatUserListRequest (MsgListActivity chat tab): one row a user I have
        // private messages with, by the latest message, latest first, older than pretime.
        b.on("api.example/user/chat/list", req -> {
            JSONObject me = Endpoints.userOfToken(s, req.app.get("token"));
            if (me == null) return Backend.error(100, "请先登录");
            int uid = me.optInt("id"), rn = req.intParam("rn", 15);
            long before = Long.parseLong(req.param("pretime", "0"));
            JSONArray all = s.table("msg_chats"), list = new JSONArray();
            java.util.Set<Integer> done = new java.util.HashSet<>();
            boolean more = false;
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject m = all.getJSONObject(i);
                int other = m.optInt("fromuid") == uid ? m.optInt("touid") : m.optInt("touid") == uid ? m.optInt("fromuid") : 0;
                if (other == 0 || !done.add(other) || (before > 0 && m.optLong("sendtime") >= before)) continue;
                if (list.length() == rn) {
                    more = true;
                    break;
                }
                JSONObject u = s.find("users", "id", other);
                list.put(new JSONObject().put("uid", other).put("name", u == null ? "" : u.optString("name"))
                        .put("content", m.optString("content")).put("sendtime", m.optLong("sendtime")));
            }
            return Backend.ok().put("list", list).put("hasMore", more);
        });

        // user.request.ChatMsgListRequest (ChatActivity): the other user and the chat, oldest
        // first; lastid 0 gives the latest rn messages, otherwise those after lastid.
        b.on("api.example/user/chatmsg", req -> {
            JSONObject me = Endpoints.userOfToken(s, req.app.get("token"));
            if (me == null) return Backend.error(100, "请先登录");
            int uid = me.optInt("id"), to = req.intParam("touid", 0), lastId = req.intParam("lastid", 0);
            JSONArray all = s.table("msg_chats"), mine = new JSONArray(), list = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                boolean ours = (m.optInt("fromuid") == uid && m.optInt("touid") == to)
                        || (m.optInt("fromuid") == to && m.optInt("touid") == uid);
                if (ours && m.optInt("id") > lastId) mine.put(m);
            }
            int rn = req.intParam("rn", 50);
            for (int i = lastId > 0 ? 0 : Math.max(0, mine.length() - rn); i < mine.length(); i++) list.put(mine.get(i));
            JSONObject other = s.find("users", "id", to);
            return Backend.ok().put("user", other == null ? new JSONObject().put("id", to) : other).put("list", list);
        });

        // user.request.SendChatMsgRequest (ChatActivity): a private message to touid.
        b.on("api.example/user/submit/sendchatmsg", req -> {
            JSONObject me = Endpoints.userOfToken(s, req.app.get("token"));
            if (me == null) return Backend.error(100, "请先登录");
            String content = req.param("content", "");
            int to = req.intParam("touid", 0);
            if (content.isEmpty() || s.find("users", "id", to) == null) return Backend.error(1, "发送失败");
            JSONObject m = new JSONObject().put("id", s.nextId("msg_chats", "id")).put("fromuid", me.optInt("id"))
                    .put("touid", to).put("content", content).put("sendtime", System.currentTimeMillis() / 1000);
            s.table("msg_chats").put(m);
            return Backend.ok().put("id", m.getInt("id"));
        });

        // check.request.CheckSearchRequest (CheckSearchActivity): registered pesticides (type 1)
        // or fertilizers (type 2) whose name, registration number or maker holds the word; pn is
        // the item offset.
        b.on("api.example/check/search", req -> {
            String word = req.param("word", "");
            int pn = req.intParam("pn", 0), rn = req.intParam("rn", 15);
            JSONArray all = s.table(req.intParam("type", 1) == 2 ? "check_huafei" : "check_nongyao");
            JSONArray hits = new JSONArray(), list = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject p = all.getJSONObject(i);
                if (!word.isEmpty() && (p.optString("name").contains(word) || p.optString("regno").contains(word)
                        || p.optString("company").contains(word))) hits.put(p);
            }
            for (int i = pn; i < Math.min(hits.length(), pn + rn); i++) list.put(hits.get(i));
            return Backend.ok().put("list", list).put("hasMore", pn + rn < hits.length());
        });

        // user.request.ShareRequest (share sheets, WebInterface): a share of the url is counted.
        b.on("api.example/help/submit/share", req -> {
            JSONObject me = Endpoints.userOfToken(s, req.app.get("token"));
            s.table("shares").put(new JSONObject().put("uid", me == null ? 0 : me.optInt("id"))
                    .put("url", req.param("url", "")).put("time", System.currentTimeMillis() / 1000));
            return Backend.ok();
        });

        // feedback.request.FeedbackRequest (FeedBackActivity): content and the user's contact.
        b.on("app.example/user/feedback", req -> {
            String content = req.param("content", "");
            if (content.trim().isEmpty()) return Backend.error(1, "请输入反馈内容");
            JSONObject me = Endpoints.userOfToken(s, req.app.get("token"));
            s.table("feedback").put(new JSONObject().put("uid", me == null ? 0 : me.optInt("id"))
                    .put("content", content).put("userinfo", req.param("userinfo", ""))
                    .put("time", System.currentTimeMillis() / 1000));
            return Backend.ok();
        });

        // The start-up page's picture (entrance field nextStartUp.pic), drawn once.
        b.on("static.example/startup/page.png", req -> {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(90, 160, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new java.awt.Color(0x4CAF50));
            g.fillRect(0, 0, 90, 160);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        });

        // The update package (entrance field adu): an archive with the version it carries.
        b.on("download.example/app.apk", req -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write(String.valueOf(((JSONObject) s.value("app")).optString("ver")).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        });
    }
}
