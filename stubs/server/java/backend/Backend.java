/*
 * Backend replacement (stand-in for the app's own HTTP API server, which cannot be had here).
 * The JDK's com.sun.net.httpserver plus Gson; state in memory (State), loaded from stubs/server/seed.json at start and on
 * reset(); the endpoints are in Api. It listens on 127.0.0.1, port -Dbackend.port (default 90, the port of the app's URLs);
 * stubs/server/hosts (-Djdk.net.hosts.file) maps every backend host name of the app to 127.0.0.1.
 * SMS codes are not sent anywhere: they are printed on the console ("[SMS] ...") and readable through smsCode().
 * Orders are shipped (wait_for_delivery → delivery) only through ship(): nothing in the app does it.
 *
 * Seeded users (password 123456 for each):
 *   13800000001  张三    role users        5000 points, balance 100 yuan, 2 addresses, an order in every status
 *   13800000002  李广告  role advertisers  owns the seeded ads
 *   13800000003  王五    role users        bound to the social account social_driver "wechat", social_open_id "wx-openid-wangwu"
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    /** The live state; read it only while holding the Backend class lock (synchronized (Backend.class)) when the server runs. */
    public static State state;
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
    private static final List<Route> ROUTES = new ArrayList<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) return;
        reset();
        int port = Integer.getInteger("backend.port", 90);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Backend::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        Api.routes();
        server.start();
        System.out.println("[backend] listening on 127.0.0.1:" + port);
    }

    /** Stops listening once the requests being answered are done (at most 1 s), so that the app's next requests fail with no answer (as with no network); start() listens again. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(1);
        server = null;
    }

    /** Reloads the seed state: every token, code, order and change made since is dropped. */
    public static synchronized void reset() throws IOException {
        state = State.load(System.getProperty("backend.seed", "stubs/server/seed.json"));
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    /** Logs the user with this phone in without HTTP; returns the access token (use as "Bearer " + token). */
    public static synchronized String issueToken(String phone) {
        return token(state.userByPhone(phone));
    }

    /** The last SMS code sent to phone for usage (register, reset_password, bind_social), or null. */
    public static synchronized String smsCode(String phone, String usage) {
        State.Sms s = state.sms.get(phone + "|" + usage);
        return s == null ? null : s.code;
    }

    /** The admin step the app lacks: ships a paid order (wait_for_delivery → delivery). */
    public static synchronized void ship(int orderId, String expressCompany, String trackingNumber) {
        State.Order o = State.find(state.orders, orderId);
        if (o == null || !o.status.equals("wait_for_delivery")) throw new IllegalStateException("order not shippable");
        o.status = "delivery";
        o.express_company = expressCompany;
        o.tracking_number = trackingNumber;
        state.notify(o.user_id, "订单已发货", "订单" + o.order_id + "已发货,运单号" + trackingNumber, "orders", o.id, null);
    }

    static String token(State.User u) {
        String t = new java.math.BigInteger(130, RANDOM).toString(32);
        state.tokens.put(t, u.id);
        return t;
    }

    // ---------------------------------------------------------------- plumbing

    interface Handler {
        Object run(Req r) throws Exception;
    }

    static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    static void on(String method, String path, Handler h) {
        ROUTES.add(new Route(method, path, h));
    }

    /** An answer with another status than 200. */
    static class Res {
        final int status;
        final Object body;

        Res(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    /** A failure answer: the error body of the API, or 401 with an empty body. */
    static class Fail extends RuntimeException {
        final int status;
        final String field;

        Fail(int status, String field, String message) {
            super(message);
            this.status = status;
            this.field = field;
        }
    }

    static class Req {
        final HttpExchange ex;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        Matcher path;

        Req(HttpExchange ex) {
            this.ex = ex;
        }

        String p(String key) {
            String v = params.get(key);
            return v == null ? null : v.trim();
        }

        /** A required, non-empty parameter. */
        String req(String key, String label) {
            String v = p(key);
            if (v == null || v.isEmpty()) throw new Fail(422, key, label + "不能为空");
            return v;
        }

        int num(String key, String label) {
            try {
                return Integer.parseInt(req(key, label));
            } catch (NumberFormatException e) {
                throw new Fail(422, key, label + "格式不正确");
            }
        }

        int id(int group) {
            return Integer.parseInt(path.group(group));
        }

        String host() {
            String h = ex.getRequestHeaders().getFirst("Host");
            return h == null ? "www.app-server.example:90" : h;
        }

        /** The user of the Authorization token; 401 (empty body) without a valid one. */
        State.User user() {
            String h = ex.getRequestHeaders().getFirst("Authorization");
            if (h == null || h.trim().isEmpty()) throw new Fail(401, null, null);
            String[] parts = h.trim().split("\\s+");
            if (parts.length > 1 && !parts[0].equalsIgnoreCase("bearer")) throw new Fail(401, null, null);
            Integer id = state.tokens.get(parts[parts.length - 1]);
            State.User u = id == null ? null : state.user(id);
            if (u == null) throw new Fail(401, null, null);
            return u;
        }

        /** The token's user, who must be the user the path or a param names. */
        State.User self(String userId) {
            State.User u = user();
            if (userId != null && !userId.equals(String.valueOf(u.id))) throw new Fail(403, "userId", "无权访问其他用户的数据");
            return u;
        }
    }

    /** A JSON object from key, value pairs (keeps the order). */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /** A JSON array (an ArrayList: Gson 2.8.5 cannot write the JDK's private list classes on Java 17). */
    static List<Object> list(Object... items) {
        return new ArrayList<>(java.util.Arrays.asList(items));
    }

    /** A success body; a GET answer has no message. */
    static Map<String, Object> ok(String message, Object data) {
        Map<String, Object> body = m("message", message, "status_code", 200, "data", data);
        if (message == null) body.remove("message");
        return body;
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            String path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            parseForm(r, ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else {
                parseForm(r, new String(body, StandardCharsets.UTF_8));
            }
            Object out;
            int status = 200;
            synchronized (Backend.class) {
                try {
                    out = path.startsWith("/api/") ? dispatch(r, ex.getRequestMethod(), path) : asset(ex, path);
                    if (out instanceof Res) {
                        status = ((Res) out).status;
                        out = ((Res) out).body;
                    }
                } catch (Fail f) {
                    status = f.status;
                    out = f.status == 401 ? null : m("message", f.getMessage(), "status_code", f.status,
                            "errors", list(m("field", f.field, "messages", f.getMessage())));
                }
            }
            if (out == null) {
                ex.sendResponseHeaders(status, -1);
            } else if (out instanceof byte[]) {
                send(ex, status, (byte[]) out);
            } else {
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                send(ex, status, GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(ex, 500, GSON.toJson(m("message", "服务器错误", "status_code", 500, "errors",
                    list(m("field", null, "messages", "服务器错误")))).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Object dispatch(Req r, String method, String path) throws Exception {
        for (Route route : ROUTES) {
            Matcher matcher = route.path.matcher(path);
            if (route.method.equals(method) && matcher.matches()) {
                r.path = matcher;
                return route.handler.run(r);
            }
        }
        throw new Fail(404, null, "接口不存在");
    }

    /** Images and pages that seed URLs point at: an uploaded file, a one-pixel PNG, or a small HTML page. */
    private static Object asset(HttpExchange ex, String path) {
        byte[] file = state.uploads.get(path);
        if (file != null) {
            ex.getResponseHeaders().set("Content-Type", imageType(file));
            return file;
        }
        if (path.matches(".*\\.(png|jpe?g|gif)")) {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            return PNG;
        }
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        return ("<html><head><meta charset=\"utf-8\"></head><body><p>" + path.replace("<", "&lt;")
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    static String imageType(byte[] b) {
        if (b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P') return "image/png";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I') return "image/gif";
        return "image/jpeg";
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** key=value pairs split on '&' only (a raw ';' stays in the value). */
    private static void parseForm(Req r, String s) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            r.params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(Req r, byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (!name.find()) continue;
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, head).contains("filename=")) {
                r.files.put(name.group(1), bytes);
            } else {
                r.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
