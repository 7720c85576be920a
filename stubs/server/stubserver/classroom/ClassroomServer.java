package stubserver.classroom;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.im.ImRoutes;
import stubserver.im.ImServer;

/**
 * Stand-in for the live classroom's HTTP servers (the hosts 203.0.113.x that the classroom SDKs
 * name; res/values/hosts.xml points them here): one HttpServer on 127.0.0.1 with a
 * {@link ClassroomStore} and the {@link ImServer} beside it, which the IM doc-server reply names.
 * Each area registers its routes in its own class from {@link #start(int, int)}
 * ({@code XxxRoutes.register(server)}, then {@code server.route(path, handler)}).
 */
public class ClassroomServer {

    /** Fixed ports of the start command (hosts.xml names the HTTP one). */
    public static final int HTTP_PORT = 18090;
    public static final int IM_PORT = 18091;

    /** One request: method, path, query and form fields (url-encoded or multipart), uploaded files. */
    public static class Req {
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        public byte[] body;
        public HttpExchange exchange;

        public String param(String key, String def) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? def : v;
        }
    }

    /** A reply: status, content type, bytes. */
    public static class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object json) {
            return new Reply(200, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    public final ClassroomStore store;
    public final ImServer im;

    private ClassroomServer(int port, ImServer im) throws IOException {
        this.im = im;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new ClassroomStore(Paths.get(System.getProperty("stub_data", "stubs/data")).resolve("classroom/seed.json"));
        http.createContext("/", this::serve);
    }

    /**
     * Starts the IM server and the HTTP server on 127.0.0.1 (port 0: any free port) and points the
     * classroom hosts at them (system properties of the hosts.xml names).
     */
    public static ClassroomServer start(int httpPort, int imPort) throws IOException {
        ClassroomServer s = new ClassroomServer(httpPort, ImServer.start(imPort));
        ImRoutes.register(s);
        LiveRoutes.register(s);
        // other areas: XxxRoutes.register(s);
        BoardRoutes.register(s); // last: it serves the files under every other path
        s.http.start();
        for (String host : new String[]{"host_203_0_113_10", "host_203_0_113_20"}) {
            System.setProperty(host, s.hostPort());
        }
        return s;
    }

    public void stop() {
        http.stop(0);
        im.stop();
    }

    /** "127.0.0.1:port" of the HTTP server. */
    public String hostPort() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** Registers a handler for a path ("/live/x"); a path ending in "/" takes every path under it. */
    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    public static JsonObject result(boolean ok) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", ok);
        o.addProperty("code", ok ? "200" : "403");
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private Reply dispatch(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.exchange = ex;
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.body = ex.getRequestBody().readAllBytes();
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("x-www-form-urlencoded")) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
        } else if (type.contains("multipart/form-data")) {
            parseMultipart(r, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
        Handler h = routes.get(r.path);
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            if (h == null && e.getKey().endsWith("/") && r.path.startsWith(e.getKey())) {
                h = e.getValue();
            }
        }
        if (h == null) {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        synchronized (store) {
            return h.handle(r);
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null) {
            return;
        }
        for (String kv : text.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Splits a multipart body on its boundary: text parts into params, parts with a filename into files. */
    private static void parseMultipart(Req r, String boundary) {
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (name == null) {
                continue;
            }
            if (fileName != null) {
                r.files.put(name, bytes);
                r.fileNames.put(name, fileName);
            } else {
                r.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
