package stubserver.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the learning platform's REST API: the hosts AppConfig.getHost() ("v1/"),
 * getHostV2() ("v2/"), getHostV3() ("v3/") and getCustomHost() ("custom/") under one base URL, and
 * the resource server ("files/", the files of stubs/data/files). JSON over HTTP on 127.0.0.1,
 * token auth (the login's "token" comes back in the Authorization header), DRF-style paging.
 * Answers come from a {@link Store}: the seed file plus what the app sent.
 */
public class RestServer {

    /** One request as the routes see it. */
    public static class Req {
        public String method;
        public String path;
        public Matcher match;
        public final Map<String, String> query = new LinkedHashMap<>();
        public JsonElement body;
        public JsonObject user;
        public String token;

        public String arg(int group) {
            return match.group(group);
        }

        public String q(String key, String def) {
            String v = query.get(key);
            return v == null || v.isEmpty() ? def : v;
        }

        public JsonObject json() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        public String str(String key) {
            JsonElement e = json().get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
    }

    /** A reply: status and JSON (or plain text) body. */
    public static class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    public interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final boolean open;
        final Handler handler;

        Route(String method, String regex, boolean open, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.open = open;
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final Path files;
    /** Files the app uploaded, by key. */
    public final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();
    public final Store store;

    private RestServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Path dataDir = Paths.get(System.getProperty("stub_data", "stubs/data"));
        files = dataDir.resolve("files");
        store = new Store(dataDir.resolve("rest/seed.json"), baseUrl());
        Accounts.register(this);
        Courses.register(this);
        Tasks.register(this);
        News.register(this);
        Qa.register(this);
        Tools.register(this);
        Exams.register(this);
        Users.register(this);
        http.createContext("/", this::serve);
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port) and points the app at it (system property api_host). */
    public static RestServer start(int port) throws IOException {
        RestServer s = new RestServer(port);
        s.http.start();
        System.setProperty("api_host", s.baseUrl());
        return s;
    }

    public void stop() {
        http.stop(0);
        System.clearProperty("api_host");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** A route that needs a valid token; regex is matched against the path without its trailing slash. */
    void on(String method, String regex, Handler h) {
        routes.add(new Route(method, regex, false, h));
    }

    /** A route open without login. */
    void open(String method, String regex, Handler h) {
        routes.add(new Route(method, regex, true, h));
    }

    static Reply ok(JsonElement json) {
        return new Reply(200, json.toString());
    }

    static Reply status(int status, String detail) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", detail);
        return new Reply(status, o.toString());
    }

    /** The platform's usual envelope: {"code": code, "detail": detail}. */
    static Reply code(int code, JsonElement detail) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("detail", detail == null ? JsonNull.INSTANCE : detail);
        return ok(o);
    }

    /** DRF paging of a list: "count" (page size, default 10) and "page" from the query. */
    Reply page(Req r, List<? extends JsonElement> items) {
        int size = Math.max(1, Integer.parseInt(r.q("count", "10")));
        int page = Math.max(1, Integer.parseInt(r.q("page", "1")));
        JsonObject o = new JsonObject();
        o.addProperty("count", items.size());
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            results.add(items.get(i));
        }
        o.add("next", page * size < items.size() ? new com.google.gson.JsonPrimitive(urlWith(r, "page", page + 1)) : JsonNull.INSTANCE);
        o.add("previous", page > 1 ? new com.google.gson.JsonPrimitive(urlWith(r, "page", page - 1)) : JsonNull.INSTANCE);
        o.add("results", results);
        return ok(o);
    }

    private String urlWith(Req r, String key, Object value) {
        Map<String, String> q = new LinkedHashMap<>(r.query);
        q.put(key, String.valueOf(value));
        StringBuilder sb = new StringBuilder(baseUrl()).append(r.path).append("/?");
        for (Map.Entry<String, String> e : q.entrySet()) {
            sb.append(e.getKey()).append('=').append(java.net.URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).append('&');
        }
        return sb.substring(0, sb.length() - 1);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
            if (path.startsWith("files/")) {
                serveFile(ex, URLDecoder.decode(path.substring(6), StandardCharsets.UTF_8));
                return;
            }
            if ((path.equals("upload") || path.startsWith("upload/")) && !"GET".equals(ex.getRequestMethod())) {
                // An upload kept in memory and served under files/<key>: the request body, or the
                // file part of a multipart form (whose "key" part may name it).
                String key = URLDecoder.decode(path.substring(Math.min(7, path.length())), StandardCharsets.UTF_8);
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (type.startsWith("multipart/form-data")) {
                    String text = new String(body, StandardCharsets.ISO_8859_1);
                    for (String part : text.split("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"))) {
                        int head = part.indexOf("\r\n\r\n");
                        if (head < 0 || part.length() < head + 6) {
                            continue;
                        }
                        String content = part.substring(head + 4, part.length() - 2);
                        if (part.substring(0, head).contains("filename=")) {
                            body = content.getBytes(StandardCharsets.ISO_8859_1);
                        } else if (part.substring(0, head).contains("name=\"key\"")) {
                            key = content;
                        }
                    }
                }
                uploads.put(key, body);
                JsonObject o = new JsonObject();
                o.addProperty("key", key);
                o.addProperty("url", baseUrl() + "files/" + key);
                reply = ok(o);
            } else {
                reply = dispatch(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = status(500, String.valueOf(e));
        }
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.body.startsWith("{") || reply.body.startsWith("[")
                ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply dispatch(HttpExchange ex, String path) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = path;
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String kv : rawQuery.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    r.query.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
                } else if (!kv.isEmpty()) {
                    r.query.put(URLDecoder.decode(kv, StandardCharsets.UTF_8), "");
                }
            }
        }
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!text.isEmpty()) {
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("x-www-form-urlencoded")) {
                JsonObject form = new JsonObject();
                for (String kv : text.split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) {
                        form.addProperty(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                                URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
                r.body = form;
            } else {
                r.body = JsonParser.parseString(text);
            }
        }
        // "Authorization: Token <token>" (any scheme word, or the bare token).
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && !auth.trim().isEmpty()) {
            String[] parts = auth.trim().split("\\s+");
            r.token = parts[parts.length - 1];
        }
        r.user = store.userOfToken(r.token);
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(r.method)) {
                continue;
            }
            if (!route.open && r.user == null) {
                return status(401, "身份认证信息未提供或已过期。");
            }
            r.match = m;
            synchronized (store) {
                return route.handler.handle(r);
            }
        }
        return pathKnown ? status(405, "方法不被允许。") : status(404, "未找到。");
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] uploaded = uploads.get(name);
        if (uploaded != null) {
            ex.sendResponseHeaders(200, uploaded.length == 0 ? -1 : uploaded.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(uploaded);
            }
            return;
        }
        Path f = files.resolve(name).normalize();
        if (!f.startsWith(files) || !Files.isRegularFile(f)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String type = Files.probeContentType(f);
        byte[] text = null;
        if (name.endsWith(".gkp") || name.endsWith(".manlist") || name.endsWith(".json")) {
            // Descriptors name the files beside them: "${base}" becomes this server's base URL.
            type = "application/json; charset=utf-8";
            text = new String(Files.readAllBytes(f), StandardCharsets.UTF_8).replace("${base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        long len = text != null ? text.length : Files.size(f);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, len);
        try (OutputStream os = ex.getResponseBody()) {
            if (text != null) {
                os.write(text);
            } else {
                Files.copy(f, os);
            }
        }
    }
}
