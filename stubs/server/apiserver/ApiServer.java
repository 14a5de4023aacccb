// Replacement for the app's API server (http://api.videoapp.example/): serves the endpoints ApiClient
// calls on 127.0.0.1 from catalog.json, keeping users, purchases and play records in memory.
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiServer {
    private static final long MEMBER_DAYS = 31L * 24 * 60 * 60 * 1000;

    private final HttpServer server;
    private final String baseUrl;
    private final JSONObject catalog;
    // users by id; touched only by the server's one dispatcher thread
    private final Map<String, User> users = new HashMap<>();
    private final Set<String> transactions = new HashSet<>();
    private final List<Map<String, String>> records = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private int nextId = 1001;

    private static class User {
        String id, email, password;
        long expiry;
    }

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // catalog URLs carry the token {base}, replaced by this server's address
        catalog = JSON.parseObject(new String(resource("catalog.json"), StandardCharsets.UTF_8).replace("{base}", baseUrl));
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    // What api/v2/content/play/record/save received: query and form fields of each request.
    public List<Map<String, String>> playRecords() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API server at " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            // form fields of a POST; the app sends credentials only there, never in the URL
            Map<String, String> form = parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            if (path.equals("content/videos")) {
                ok(ex, catalog.get("categories"));
            } else if (path.startsWith("content/videos/")) {
                Object series = catalog.getJSONObject("series").get(path.substring(15));
                if (series == null) refuse(ex, "no such series"); else ok(ex, series);
            } else if (path.startsWith("content/episode/")) {
                JSONObject episode = episode(path.substring(16));
                if (episode == null) refuse(ex, "no such episode"); else ok(ex, episode);
            } else if (path.equals("home/tops")) {
                JSONObject body = new JSONObject();
                body.put("bannerList", catalog.get("banner"));
                body.put("recommend", catalog.get("recommend"));
                ok(ex, body);
            } else if (path.equals("home/videos")) {
                ok(ex, catalog.get("home"));
            } else if (path.equals("user/register")) {
                register(ex, form.get("email"), form.get("password"));
            } else if (path.equals("user/login")) {
                User u = byEmail(form.get("email"));
                if (u == null || !u.password.equals(form.get("password"))) refuse(ex, "wrong email or password");
                else user(ex, u);
            } else if (path.startsWith("user/info/")) {
                userOrRefuse(ex, users.get(path.substring(10)));
            } else if (path.equals("api/v2/content/play/record/save")) {
                Map<String, String> record = new HashMap<>(q);
                record.putAll(form);
                records.add(record);
                ok(ex, null);
            } else if (path.equals("account/products")) {
                ok(ex, catalog.get("products"));
            } else if (path.equals("pay/valid")) {
                payValid(ex, q.get("innerTransactionId"), users.get(q.get("userId")));
            } else if (path.equals("pay/restore")) {
                userOrRefuse(ex, users.get(q.get("userId")));
            } else if (path.startsWith("media/img/")) {
                file(ex, "media/image.png", "image/png");
            } else if (path.startsWith("media/hls/") && path.endsWith(".m3u8")) {
                file(ex, "media/playlist.m3u8", "application/vnd.apple.mpegurl");
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } finally {
            ex.close();
        }
    }

    // The episode's own fields, its 1-based position in its series and all the series' episodes.
    private JSONObject episode(String id) {
        JSONObject all = catalog.getJSONObject("series");
        for (String seriesId : all.keySet()) {
            JSONArray episodes = new JSONArray();
            for (Object set : all.getJSONObject(seriesId).getJSONArray("series")) {
                episodes.addAll(((JSONObject) set).getJSONArray("contents"));
            }
            for (int i = 0; i < episodes.size(); i++) {
                JSONObject e = episodes.getJSONObject(i);
                if (id.equals(e.getString("link"))) {
                    JSONObject body = new JSONObject();
                    body.putAll(e);
                    body.put("index", String.valueOf(i + 1));
                    body.put("series", episodes);
                    return body;
                }
            }
        }
        return null;
    }

    private void register(HttpExchange ex, String email, String password) throws IOException {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            refuse(ex, "email and password are required");
        } else if (byEmail(email) != null) {
            refuse(ex, "email already registered");
        } else {
            User u = new User();
            u.id = String.valueOf(nextId++);
            u.email = email;
            u.password = password;
            users.put(u.id, u);
            user(ex, u);
        }
    }

    private void payValid(HttpExchange ex, String transactionId, User u) throws IOException {
        if (transactionId == null || transactionId.isEmpty() || transactions.contains(transactionId) || u == null) {
            refuse(ex, "payment not valid");
        } else {
            transactions.add(transactionId);
            u.expiry = System.currentTimeMillis() + MEMBER_DAYS;
            user(ex, u);
        }
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equals(email)) return u;
        }
        return null;
    }

    private void userOrRefuse(HttpExchange ex, User u) throws IOException {
        if (u == null) refuse(ex, "no such user"); else user(ex, u);
    }

    // A membership counts only until its expiry; after it the user reads as type "0".
    private void user(HttpExchange ex, User u) throws IOException {
        boolean member = u.expiry > System.currentTimeMillis();
        JSONObject info = new JSONObject();
        info.put("type", member ? "1" : "0");
        JSONObject user = new JSONObject();
        user.put("id", u.id);
        user.put("email", u.email);
        user.put("expiredDate", member ? String.valueOf(u.expiry) : "0");
        user.put("userInfo", info);
        JSONObject body = new JSONObject();
        body.put("user", user);
        ok(ex, body);
    }

    private void ok(HttpExchange ex, Object body) throws IOException {
        JSONObject reply = new JSONObject();
        reply.put("header", header("1", null));
        if (body != null) reply.put("body", body);
        send(ex, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private void refuse(HttpExchange ex, String message) throws IOException {
        JSONObject reply = new JSONObject();
        reply.put("header", header("0", message));
        send(ex, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject header(String status, String message) {
        JSONObject header = new JSONObject();
        header.put("status", status);
        if (message != null) header.put("message", message);
        return header;
    }

    // Serves a class path file under apiserver/, from the offset of a "Range: bytes=N-" header.
    private void file(HttpExchange ex, String name, String type) throws IOException {
        byte[] data = resource(name);
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, type, data);
            return;
        }
        String[] bounds = range.substring(6).split("-", 2);
        int from = Integer.parseInt(bounds[0].trim());
        int to = bounds.length > 1 && !bounds[1].trim().isEmpty() ? Math.min(Integer.parseInt(bounds[1].trim()), data.length - 1) : data.length - 1;
        if (from >= data.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(data, from, part, 0, part.length);
        send(ex, 206, type, part);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream(name);
        if (in == null) throw new IOException("missing resource apiserver/" + name);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
