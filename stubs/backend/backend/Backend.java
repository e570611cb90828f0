// Backend stand-in (stubs/backend): the app's server, which dispatches drivers and can't be had.
// A small program on the JDK's HttpServer plus Java-WebSocket's server for the chat socket. One
// public loopback port serves both: a tiny front door reads each connection's request head and
// hands a WebSocket upgrade to the chat socket and everything else to the HTTP server. State lives
// in memory, starting from a JSON data file. Paths under /_host/ belong to the runner (tests).
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Backend {

    /** One request: normalised path, merged query/form/JSON/multipart fields, uploaded files. */
    public static final class Req {
        public String method;
        public String path;
        public String origin;
        public final Map<String, String> p = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String get(String... keys) {
            for (String k : keys) {
                String v = p.get(k);
                if (v != null && !v.isEmpty() && !"null".equals(v)) {
                    return v;
                }
            }
            return null;
        }

        public String get(String key, String def) {
            String v = get(key);
            return v == null ? def : v;
        }

        public long num(String key, long def) {
            try {
                return (long) Double.parseDouble(get(key, String.valueOf(def)));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public double dbl(String key, double def) {
            try {
                return Double.parseDouble(get(key, String.valueOf(def)));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** A raw answer (pages, files); handlers otherwise return a Map written as JSON. */
    public static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        public Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    public interface Route {
        Object handle(Req r) throws Exception;
    }

    final State st;
    final Map<String, Route> routes = new HashMap<>();
    /** The app's requests (not the runner's): {method, path, params}. */
    final List<Map<String, Object>> log = new ArrayList<>();
    private final HttpServer http;
    private final Chat chat;
    private final ServerSocket front;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private volatile boolean closed;

    private Backend(int port, String dataPath) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8);
        st = new State(Json.parse(text));
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(lo, port), 50);
        http = HttpServer.create(new InetSocketAddress(lo, 0), 50);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        chat = new Chat(this, new InetSocketAddress(lo, 0));
        Account.register(this);
        Rides.register(this);
        Carpool.register(this);
        Wallet.register(this);
        Shop.register(this);
        chat.register();
        Host.register(this);
        http.start();
        chat.startAndWait();
        pool.execute(this::acceptLoop);
    }

    /** Starts the stand-in on 127.0.0.1; port 0 picks a free one. */
    public static Backend start(int port, String dataPath) throws IOException {
        return new Backend(port, dataPath);
    }

    /** The address for api.origin; HTTP and the chat socket share its port. */
    public String origin() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return front.getLocalPort();
    }

    /** The chat socket's port as the app reaches it: the same public port (ws://127.0.0.1:port). */
    public int wsPort() {
        return port();
    }

    public void stop() {
        closed = true;
        try {
            front.close();
        } catch (IOException ignored) {
        }
        for (Socket s : open) {
            close(s);
        }
        http.stop(0);
        chat.shutdown();
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String data = args.length > 1 ? args[1] : "stubs/backend/sample-data.json";
        Backend b = start(port, data);
        System.out.println("backend HTTP port " + b.port() + " (" + b.origin() + ")");
        System.out.println("backend chat socket port " + b.wsPort() + " (ws://127.0.0.1:" + b.wsPort() + ")");
    }

    void route(String path, Route r) {
        routes.put(path, r);
    }

    // ---- front door: one port for HTTP and WebSocket ----

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket c = front.accept();
                pool.execute(() -> splice(c));
            } catch (IOException e) {
                if (!closed) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void splice(Socket c) {
        Socket b = null;
        try {
            open.add(c);
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (head.size() < 65536 && !new String(head.toByteArray(), StandardCharsets.ISO_8859_1).contains("\r\n\r\n")) {
                int n = in.read(buf);
                if (n < 0) {
                    break;
                }
                head.write(buf, 0, n);
            }
            String h = new String(head.toByteArray(), StandardCharsets.ISO_8859_1).toLowerCase();
            boolean ws = h.matches("(?s).*\r\nupgrade:\\s*websocket.*");
            b = new Socket(InetAddress.getByName("127.0.0.1"), ws ? chat.getPort() : http.getAddress().getPort());
            open.add(b);
            b.getOutputStream().write(head.toByteArray());
            final Socket back = b;
            pool.execute(() -> {
                pump(c, back);
                try {
                    back.shutdownOutput();
                } catch (IOException ignored) {
                }
            });
            pump(b, c);
        } catch (IOException ignored) {
        } finally {
            close(c);
            if (b != null) {
                close(b);
            }
        }
    }

    private static void pump(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    private void close(Socket s) {
        open.remove(s);
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            java.net.URI uri = ex.getRequestURI();
            // A path starting with "//" reads as an authority; it belongs to the path here.
            String lead = uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "";
            String raw = (lead + (uri.getRawPath() == null ? "" : uri.getRawPath())).replaceAll("/{2,}", "/");
            r.path = URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8").trim();
            if (r.path.length() > 1 && r.path.endsWith("/")) {
                r.path = r.path.substring(0, r.path.length() - 1);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            r.origin = "http://" + (host != null ? host : "127.0.0.1:" + port());
            readQuery(uri.getRawQuery(), r.p);
            r.body = ex.getRequestBody().readAllBytes();
            readBody(ex.getRequestHeaders(), r);
        } catch (RuntimeException e) {
            send(ex, new Raw(400, "text/plain", ("bad request: " + e).getBytes(StandardCharsets.UTF_8)));
            return;
        }
        Object out;
        try {
            Route route = routes.get(r.path);
            if (route == null) {
                route = prefixRoute(r.path);
            }
            synchronized (st) {
                if (!r.path.startsWith("/_host/")) {
                    log.add(map("method", r.method, "path", r.path, "params", new LinkedHashMap<>(r.p)));
                }
                out = route == null ? new Raw(404, "application/json", Json.write(map("code", 404, "msg", "not found",
                        "path", r.path)).getBytes(StandardCharsets.UTF_8)) : route.handle(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = new Raw(500, "application/json", Json.write(map("code", 500, "msg", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
        if (out instanceof Raw) {
            send(ex, (Raw) out);
        } else {
            send(ex, new Raw(200, "application/json;charset=utf-8", Json.write(abs(out, r.origin)).getBytes(StandardCharsets.UTF_8)));
        }
    }

    /** Answers carry the data file's own paths (/img/..., /files/..., /staticPage/...) as URLs on the request's origin. */
    private static Object abs(Object v, String origin) {
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                m.put(String.valueOf(e.getKey()), abs(e.getValue(), origin));
            }
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<?>) v) {
                l.add(abs(o, origin));
            }
            return l;
        }
        if (v instanceof String && ((String) v).matches("/(img|files|staticPage|h5)/.*")) {
            return origin + v;
        }
        return v;
    }

    /** Routes registered with a trailing "/*" answer every path below them. */
    private Route prefixRoute(String path) {
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String k = e.getKey();
            if (k.endsWith("/*") && path.startsWith(k.substring(0, k.length() - 1))) {
                return e.getValue();
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, Raw raw) throws IOException {
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        if (raw.bytes.length > 0) {
            ex.getResponseBody().write(raw.bytes);
        }
        ex.close();
    }

    static void readQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String kv : q.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void readBody(Headers h, Req r) {
        String type = h.getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (r.body.length == 0) {
            return;
        }
        if (type.startsWith("multipart/")) {
            readMultipart(h.getFirst("Content-Type"), r);
        } else if (type.contains("json") || (r.body[0] == '{' && !type.contains("urlencoded"))) {
            Object o = Json.tryParse(new String(r.body, StandardCharsets.UTF_8));
            if (o instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    Object v = e.getValue();
                    r.p.put(String.valueOf(e.getKey()), v == null ? null
                            : v instanceof Map || v instanceof java.util.List ? Json.write(v) : String.valueOf(v));
                }
            }
        } else if (type.contains("urlencoded") || type.isEmpty()) {
            readQuery(new String(r.body, StandardCharsets.UTF_8), r.p);
        }
    }

    private static void readMultipart(String type, Req r) {
        int bi = type.toLowerCase().indexOf("boundary=");
        if (bi < 0) {
            return;
        }
        String boundary = "--" + type.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        int pos = all.indexOf(boundary);
        while (pos >= 0) {
            int start = pos + boundary.length();
            if (all.startsWith("--", start)) {
                break;
            }
            int headEnd = all.indexOf("\r\n\r\n", start);
            int next = all.indexOf(boundary, headEnd < 0 ? start : headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String headers = all.substring(start, headEnd);
            String name = attr(headers, "name");
            String file = attr(headers, "filename");
            byte[] content = all.substring(headEnd + 4, next - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (name != null) {
                if (file != null) {
                    String key = r.files.containsKey(name) ? name + "#" + r.files.size() : name;
                    r.files.put(key, content);
                    r.fileNames.put(key, file);
                } else {
                    r.p.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    // ---- envelopes ----

    /**
     * The message key the calling code reads: the taxiApp paths and a few userCarpool ones read
     * "msg", the other userCarpool paths (and the pay-password reset) "message"; those also carry the old
     * "result" flag that the earlier carpool screens read.
     */
    static String msgKey(String path) {
        if (path.equals("/checkVerCodeResetPayPassword")) {
            return "message";
        }
        if (path.startsWith("/userCarpool/") && !path.startsWith("/userCarpool/im/")
                && !path.equals("/userCarpool/login/oneClickLogin")
                && !path.equals("/userCarpool/order/checkDistance")
                && !path.equals("/userCarpool/order/userConfirmArriveEnd")
                && !path.startsWith("/userCarpool/message/findNewest")
                && !path.startsWith("/userCarpool/message/haveUnread")
                && !path.startsWith("/userCarpool/message/allToRead")) {
            return "message";
        }
        return "msg";
    }

    static Map<String, Object> env(Req r, int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        String key = msgKey(r.path);
        m.put(key, msg);
        if (r.path.startsWith("/userCarpool/") && "message".equals(key)) {
            m.put("result", code == 1 ? "true" : "false");
        }
        m.put("data", data);
        return m;
    }

    static Map<String, Object> ok(Req r, Object data) {
        return env(r, 1, State.OK, data);
    }

    static Map<String, Object> ok(Req r, String msg, Object data) {
        return env(r, 1, msg, data);
    }

    static Map<String, Object> fail(Req r, int code, String msg) {
        return env(r, code, msg, null);
    }

    /** Builds a map from key, value pairs. */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            m.put(String.valueOf(kv[k]), kv[k + 1]);
        }
        return m;
    }

    Chat chat() {
        return chat;
    }
}
