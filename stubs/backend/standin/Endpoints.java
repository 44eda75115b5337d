/*
 * The stand-in server's endpoints (see Backend). Each handler is written from the app code that
 * calls it: the parameters that code sends and the fields its parse code reads.
 */
package standin;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Endpoints {

    private Endpoints() {
    }

    static void register(final Backend b) {
        final Backend.Store s = b.store;
        QuestionEndpoints.register(b);
        UserEndpoints.register(b);
        ArticleQuanSearchEndpoints.register(b);
        ShopEndpoints.register(b);
        EshopEndpoints.register(b);
        StoreEndpoints.register(b);
        MiscEndpoints.register(b);
        PaidQuestionEndpoints.register(b);

        // user.request.EntranceRequest, read by MainActivity.onResume: token, download and update
        // fields, the event, the signed-in user's info and the next start-up page.
        b.on("api.example/entrance", req -> {
            String token = req.app.get("token");
            JSONObject user = userOfToken(s, token);
            if (token == null || token.isEmpty()) {
                token = "visitor-" + UUID.randomUUID();
            }
            JSONObject app = (JSONObject) s.value("app");
            JSONObject out = Backend.ok()
                    .put("token", token)
                    .put("downloadUrl", app.optString("downloadUrl"))
                    .put("adu", app.optString("updateUrl"))
                    .put("ver", app.optString("ver"))
                    .put("ver_content", app.optString("verContent"))
                    .put("event", app.optJSONObject("event"));
            if (app.has("nextStartUp")) {
                out.put("nextStartUp", app.getJSONObject("nextStartUp"));
            }
            if (user != null) {
                out.put("userinfo", user);
            }
            return out;
        });

        // The home feed tabs (question.widget.MainFragmentTabView, QuestionListFragment): newest
        // first, rn a page, older than precreatetime when paging, each with the asking user's flags.
        // The "new" tab sends its type (page); the "sp" tab sends none and lists the chosen ones.
        b.on("qa.farmapp.example/question/ai", req -> {
            int rn = req.intParam("rn", 15), uid = QuestionEndpoints.uid(s, req);
            long before = Long.parseLong(req.param("precreatetime", "0"));
            boolean chosen = !req.params.containsKey("type");
            java.util.List<JSONObject> all = new java.util.ArrayList<>();
            JSONArray table = s.table("questions");
            for (int i = 0; i < table.length(); i++) all.add(table.getJSONObject(i));
            all.sort((x, y) -> Long.compare(y.optLong("asktime"), x.optLong("asktime")));
            JSONArray list = new JSONArray();
            long last = 0;
            for (int i = 0; i < all.size() && list.length() < rn; i++) {
                JSONObject q = all.get(i);
                long t = q.optLong("asktime");
                if ((before > 0 && t >= before) || (chosen && !q.optBoolean("chosen"))) {
                    continue;
                }
                list.put(QuestionEndpoints.questionFor(s, q, uid));
                last = t;
            }
            return Backend.ok().put("list", list).put("pretime", last)
                    .put("province", req.app.containsKey("province") ? req.app.get("province") : "");
        });
    }

    /** The user a session token belongs to, or null for a visitor. */
    public static JSONObject userOfToken(Backend.Store s, String token) throws Exception {
        if (token == null || token.isEmpty()) {
            return null;
        }
        JSONArray sessions = s.table("sessions");
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject o = sessions.getJSONObject(i);
            if (token.equals(o.optString("token"))) {
                return findById(s.table("users"), o.optInt("uid"));
            }
        }
        return null;
    }

    static JSONObject findById(JSONArray table, int id) throws Exception {
        for (int i = 0; i < table.length(); i++) {
            if (table.getJSONObject(i).optInt("id") == id) {
                return table.getJSONObject(i);
            }
        }
        return null;
    }
}
