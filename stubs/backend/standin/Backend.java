/*
 * Stand-in for the app's server (a test-side stand-in, not the maker's service). It runs in the
 * test JVM on 127.0.0.1 at a free port; the JVM's proxy properties point every host that the app
 * names (api.example, qa.farmapp.example, api.store.example:8088, ...) at it, so no URL in the
 * app changes. State lives in memory, starting from stubs/backend/seed.json; what users create
 * through the app is stored and served back. Each endpoint is one handler, written from the app
 * code that calls it (the parameters it sends, the fields its parse code reads).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {

    /** One endpoint: answers the body for a request. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A request as the handlers see it: host, path, query and form parameters, app header. */
    public static class Req {
        public String method, host, path;
        public final Map<String, String> params = new HashMap<>();
        /** The app's X-NONGYS header (aid, ver, token, city, ...), parsed. */
        public final Map<String, String> app = new HashMap<>();
        public byte[] body;

        public String param(String key, String def) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? def : v;
        }

        /** A parameter that the app sends through CryptoUtils.encrypt (a phone number, ...). */
        public String sealedParam(String key) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? v : Sealed.open(v);
        }

        public int intParam(String key, int def) {
            try {
                return Integer.parseInt(param(key, "" + def));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private static Backend running;

    private final HttpServer server;
    private final TlsFront tls;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    /** host + path of every request seen, in order. */
    public final List<String> seen = new CopyOnWriteArrayList<>();
    public final Store store;

    private Backend(Store store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        tls = new TlsFront(this::serve);
        Endpoints.register(this);
    }

    /** Starts the backend (once per JVM) and points the JVM's http and https proxies at it. */
    public static synchronized Backend start() throws IOException {
        if (running == null) {
            running = new Backend(Store.load(Paths.get("stubs/backend/seed.json")));
            running.server.start();
        }
        String port = String.valueOf(running.server.getAddress().getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.clearProperty("http.nonProxyHosts");
        running.tls.install();
        return running;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Registers the handler of an endpoint, given as "host/path" (host without port); "host/*" takes every path of the host that has no handler of its own. */
    public void on(String hostAndPath, Handler handler) {
        handlers.put(hostAndPath, handler);
    }

    /**
     * Registers an endpoint of the modules whose requests have encrypt type 1 (eshop, store): the
     * body comes as hex of AES/CBC over the form string, and the answer goes back the same way.
     */
    public void onSealed(String hostAndPath, final Handler handler) {
        handlers.put(hostAndPath, req -> {
            if (req.body != null && req.body.length > 0) {
                parseForm(Sealed.open(new String(req.body, StandardCharsets.UTF_8)), req.params);
            }
            Object out = handler.handle(req);
            return out instanceof byte[] ? out : Sealed.seal(String.valueOf(out));
        });
    }

    /** The envelope every JSON answer of the app's server has: errNo 0 and the fields given. */
    public static JSONObject ok() {
        JSONObject o = new JSONObject();
        try {
            o.put("errNo", 0).put("errmsg", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** An error answer that the app's ApiCallback shows as a toast. */
    public static JSONObject error(int errNo, String msg) {
        JSONObject o = new JSONObject();
        try {
            o.put("errNo", errNo).put("errmsg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** A page of a list: items [pn*rn, pn*rn+rn) with hasMore, as the app's list screens read. */
    public static JSONObject page(JSONArray all, int pn, int rn, String key) throws JSONException {
        JSONArray list = new JSONArray();
        int from = Math.max(0, pn) * rn;
        for (int i = from; i < Math.min(all.length(), from + rn); i++) {
            list.put(all.get(i));
        }
        return ok().put(key, list).put("pn", pn).put("hasMore", from + rn < all.length());
    }

    private void serve(HttpExchange ex) throws IOException {
        Req req = new Req();
        try {
            URI uri = ex.getRequestURI();
            req.method = ex.getRequestMethod();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            req.host = host == null ? "" : host.replaceAll(":\\d+$", "");
            req.path = uri.getRawPath();
            parseForm(uri.getRawQuery(), req.params);
            req.body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(req.body, StandardCharsets.UTF_8), req.params);
            }
            parseForm(ex.getRequestHeaders().getFirst("X-NONGYS"), req.app);
            seen.add(req.host + req.path);
            Handler h = handlers.get(req.host + req.path);
            if (h == null) {
                h = handlers.get("*" + req.path);
            }
            if (h == null) {
                h = handlers.get(req.host + "/*");
            }
            if (h == null) {
                send(ex, 404, "text/plain", ("no stand-in endpoint " + req.host + req.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object out = h.handle(req);
            if (out instanceof byte[]) {
                send(ex, 200, "application/octet-stream", (byte[]) out);
            } else {
                send(ex, 200, "application/json; charset=utf-8", String.valueOf(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception ignored) {
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The in-memory state: named collections of JSON objects, seeded from seed.json. */
    public static class Store {
        private final Map<String, JSONArray> tables = new ConcurrentHashMap<>();
        private final Map<String, Object> values = new ConcurrentHashMap<>();

        static Store load(java.nio.file.Path seed) throws IOException {
            Store s = new Store();
            try {
                JSONObject o = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
                for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String k = it.next();
                    Object v = o.get(k);
                    if (v instanceof JSONArray) {
                        s.tables.put(k, (JSONArray) v);
                    } else {
                        s.values.put(k, v);
                    }
                }
            } catch (JSONException e) {
                throw new IOException("bad seed " + seed, e);
            }
            return s;
        }

        public synchronized JSONArray table(String name) {
            return tables.computeIfAbsent(name, k -> new JSONArray());
        }

        /** One more than the largest value of idField in the table (1 for an empty one). */
        public synchronized int nextId(String table, String idField) throws JSONException {
            int max = 0;
            JSONArray t = table(table);
            for (int i = 0; i < t.length(); i++) max = Math.max(max, t.getJSONObject(i).optInt(idField));
            return max + 1;
        }

        /** The first row of the table whose field has the value (compared as text), or null. */
        public synchronized JSONObject find(String table, String field, Object value) throws JSONException {
            JSONArray t = table(table);
            for (int i = 0; i < t.length(); i++) {
                JSONObject row = t.getJSONObject(i);
                if (row.has(field) && String.valueOf(row.get(field)).equals(String.valueOf(value))) return row;
            }
            return null;
        }

        /** Removes the rows whose field has the value; answers how many went. */
        public synchronized int remove(String table, String field, Object value) throws JSONException {
            JSONArray t = table(table), kept = new JSONArray();
            for (int i = 0; i < t.length(); i++) {
                JSONObject row = t.getJSONObject(i);
                if (!(row.has(field) && String.valueOf(row.get(field)).equals(String.valueOf(value)))) kept.put(row);
            }
            tables.put(table, kept);
            return t.length() - kept.length();
        }

        public Object value(String name) {
            return values.get(name);
        }

        public void set(String name, Object value) {
            values.put(name, value);
        }
    }
}
