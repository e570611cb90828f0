// Backend stand-in (stubs/backend): chat and messages. The chat socket (Java-WebSocket's server)
// greets each connection with {type:0, data:{client_id}}; /userCarpool/im/bind ties the client id
// to a user; a message sent with /userCarpool/im/sendMessage (or over the socket) is stored in a
// session, counted unread for the other side and pushed to that side's sockets as
// {type, from_user_id, to_user_id, content{...}, id, instant_message_session_id, create_datetime,
// update_datetime}. Also the activity messages (promotions) and the file uploads chat and shop use.
package backend;

import backend.Backend.Req;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static backend.Backend.fail;
import static backend.Backend.map;
import static backend.Backend.ok;
import static backend.State.lng;
import static backend.State.str;

@SuppressWarnings("unchecked")
final class Chat extends WebSocketServer {

    private final Backend b;
    private final State st;
    private final CountDownLatch started = new CountDownLatch(1);
    /** client id -> user id, and the open sockets by client id. */
    private final Map<String, String> bound = new ConcurrentHashMap<>();
    private final Map<String, WebSocket> clients = new ConcurrentHashMap<>();
    /** The update package that the version names: the app's resource apk (its package and manifest) from the build. */
    private static byte[] appPackage() throws IOException {
        Properties build = new Properties();
        try (InputStream in = Chat.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            build.load(in);
        }
        return Files.readAllBytes(Paths.get(build.getProperty("android_resource_apk")));
    }

    /** Uploaded files: id -> {name, type, bytes}. */
    private final Map<String, Object[]> files = new ConcurrentHashMap<>();

    /** A 1x1 PNG for the image addresses the stand-in hands out (avatars, posters). */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    Chat(Backend b, InetSocketAddress at) {
        super(at);
        this.b = b;
        this.st = b.st;
        setReuseAddr(true);
    }

    void startAndWait() {
        start();
        try {
            started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void shutdown() {
        try {
            stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- socket ----

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String cid = "c" + st.randomCode(12).toLowerCase();
        conn.setAttachment(cid);
        clients.put(cid, conn);
        conn.send(Json.write(map("type", 0, "data", map("client_id", cid))));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String cid = conn.getAttachment();
        if (cid != null) {
            clients.remove(cid);
            bound.remove(cid);
        }
    }

    /** Accepts {type:"bind", user_id} to bind, and {type:1-3, to_user_id, content} to send; other text is a heartbeat. */
    @Override
    public void onMessage(WebSocket conn, String text) {
        Object o = Json.tryParse(text);
        if (!(o instanceof Map)) {
            return;
        }
        Map<String, Object> m = (Map<String, Object>) o;
        String cid = conn.getAttachment();
        String user = first(m, "user_id", "userId");
        String to = first(m, "to_user_id", "toUserId");
        synchronized (st) {
            if ("bind".equals(str(m, "type")) && user != null) {
                bound.put(cid, user);
            } else if (bound.containsKey(cid) && to != null) {
                Object content = m.get("content");
                send(bound.get(cid), to, (int) lng(m, "type"),
                        content instanceof String ? (String) content : Json.write(content), first(m, "send_id", "sendId"));
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            ex.printStackTrace();
        }
    }

    private static String first(Map<String, Object> m, String... keys) {
        for (String k : keys) {
            if (m.get(k) != null && !str(m, k).isEmpty()) {
                return str(m, k);
            }
        }
        return null;
    }

    // ---- sessions and messages ----

    private Map<String, Object> who(String userId) {
        Map<String, Object> u = st.userById(userId);
        if (u != null) {
            return map("name", str(u, "username"), "img", str(u, "imageUrl"));
        }
        Map<String, Object> d = st.driver(userId);
        return d == null ? null : map("name", str(d, "name"), "img", str(d, "headImg"));
    }

    /** Whether a session or message is between the two users, either way round. */
    private static boolean between(Map<String, Object> m, String a, String z) {
        return (str(m, "fromUserId").equals(a) && str(m, "toUserId").equals(z))
                || (str(m, "fromUserId").equals(z) && str(m, "toUserId").equals(a));
    }

    /** Whether the user is one side of the session. */
    private static boolean inSession(Map<String, Object> s, String userId) {
        return str(s, "fromUserId").equals(userId) || str(s, "toUserId").equals(userId);
    }

    private Map<String, Object> session(String a, String z, boolean create) {
        for (Map<String, Object> s : st.list("chatSessions")) {
            if (between(s, a, z)) {
                return s;
            }
        }
        if (!create) {
            return null;
        }
        String now = State.fmt(State.now());
        Map<String, Object> s = map("id", String.valueOf(st.nextId()), "fromUserId", a, "toUserId", z,
                "fromUnreadCount", 0, "toUnreadCount", 0, "createDatetime", now, "updateDatetime", now, "_hidden", new ArrayList<>());
        st.list("chatSessions").add(s);
        return s;
    }

    private String countKey(Map<String, Object> s, String userId) {
        return str(s, "fromUserId").equals(userId) ? "fromUnreadCount" : "toUnreadCount";
    }

    /** Stores a message from one user to another and delivers it to the receiver's sockets. */
    Map<String, Object> send(String from, String to, int type, String content, String sendId) {
        Object parsed = Json.tryParse(content);
        if (!(parsed instanceof Map)) {
            parsed = map("message", content == null ? "" : content);
            content = Json.write(parsed);
        }
        Map<String, Object> s = session(from, to, true);
        String now = State.fmt(State.now());
        Map<String, Object> msg = map("id", String.valueOf(st.nextId()), "content", content, "sendId", sendId == null ? "" : sendId,
                "instantMessageSessionId", str(s, "id"), "fromUserId", from, "toUserId", to, "type", type == 0 ? 1 : type,
                "sentStatus", 2, "createDatetime", now, "updateDatetime", now);
        st.list("chatMessages").add(msg);
        s.put("lastMessage", msg);
        s.put("updateDatetime", now);
        s.put(countKey(s, to), lng(s, countKey(s, to)) + 1);
        ((List<Object>) s.get("_hidden")).clear();
        String wire = Json.write(map("type", msg.get("type"), "from_user_id", from, "to_user_id", to, "content", parsed,
                "id", msg.get("id"), "send_id", msg.get("sendId"), "instant_message_session_id", str(s, "id"),
                "create_datetime", now, "update_datetime", now));
        for (Map.Entry<String, String> e : bound.entrySet()) {
            WebSocket c = clients.get(e.getKey());
            if (to.equals(e.getValue()) && c != null && c.isOpen()) {
                c.send(wire);
            }
        }
        return msg;
    }

    private String me(Req r) {
        String id = r.get(new String[]{"userId", "myUserId"});
        if (id == null) {
            Map<String, Object> u = Account.me(st, r);
            id = u == null ? null : str(u, "id");
        }
        return id;
    }

    private void read(String me, String other) {
        Map<String, Object> s = session(me, other, false);
        if (s != null) {
            s.put(countKey(s, me), 0);
        }
    }

    // ---- activity messages (promotions) ----

    private Map<String, Object> mark(String userId, String taskId) {
        for (Map<String, Object> m : st.list("messageState")) {
            if (str(m, "userId").equals(userId) && str(m, "taskId").equals(taskId)) {
                return m;
            }
        }
        Map<String, Object> m = map("userId", userId, "taskId", taskId, "read", false, "consumed", false);
        st.list("messageState").add(m);
        return m;
    }

    private List<Map<String, Object>> promotions(String userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> all = st.list("promotions");
        for (int k = all.size() - 1; k >= 0; k--) {
            Map<String, Object> p = all.get(k);
            Map<String, Object> m = mark(userId, str(p, "taskId"));
            Map<String, Object> v = new LinkedHashMap<>(p);
            v.put("isConsumed", Boolean.TRUE.equals(m.get("consumed")) ? "1" : "0");
            v.put("isRead", Boolean.TRUE.equals(m.get("read")) ? 1 : 0);
            out.add(v);
        }
        return out;
    }

    private int unreadPromotions(String userId) {
        int n = 0;
        for (Map<String, Object> p : promotions(userId)) {
            n += lng(p, "isRead") == 0 ? 1 : 0;
        }
        return n;
    }

    void register() {
        b.route("/userCarpool/im/bind", r -> {
            String cid = r.get(new String[]{"clientId", "client_id"});
            String user = me(r);
            if (cid == null || user == null || !clients.containsKey(cid)) {
                return fail(r, -1, "\u7ed1\u5b9a\u5931\u8d25");
            }
            bound.put(cid, user);
            return ok(r, true);
        });

        b.route("/userCarpool/im/sendMessage", r -> {
            String from = me(r);
            String to = r.get("toUserId", "anotherUserId", "to_user_id");
            if (from == null || to == null || who(to) == null) {
                return fail(r, -1, "\u53d1\u9001\u5931\u8d25");
            }
            return ok(r, send(from, to, (int) r.num("type", 1), r.get("content", ""), r.get(new String[]{"sendId", "send_id"})));
        });

        b.route("/userCarpool/im/sessionList", r -> {
            String me = me(r);
            if (me == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> s : st.list("chatSessions")) {
                if (inSession(s, me) && !((List<Object>) s.get("_hidden")).contains(me)) {
                    Map<String, Object> v = Rides.pub(s);
                    Map<String, Object> f = who(str(s, "fromUserId"));
                    Map<String, Object> t = who(str(s, "toUserId"));
                    v.put("fromUserName", str(f, "name"));
                    v.put("fromUserImg", str(f, "img"));
                    v.put("toUserName", str(t, "name"));
                    v.put("toUserImg", str(t, "img"));
                    mine.add(v);
                }
            }
            mine.sort((x, y) -> str(y, "updateDatetime").compareTo(str(x, "updateDatetime")));
            return ok(r, State.page(mine, r.num("page", 1), r.num("size", 20)));
        });

        Backend.Route detail = r -> {
            String me = me(r);
            String other = r.get(new String[]{"anotherUserId", "toUserId"});
            if (me == null || other == null) {
                return fail(r, -1, "\u4f1a\u8bdd\u4e0d\u5b58\u5728");
            }
            List<Map<String, Object>> all = new ArrayList<>();
            List<Map<String, Object>> msgs = st.list("chatMessages");
            String anchor = r.get("messageId");
            for (int k = msgs.size() - 1; k >= 0; k--) {
                Map<String, Object> m = msgs.get(k);
                if (between(m, me, other) && (anchor == null || lng(m, "id") < State.parse(anchor, 0))) {
                    Map<String, Object> v = new LinkedHashMap<>(m);
                    v.put("sentStatus", str(m, "fromUserId").equals(me) ? 2 : 0);
                    all.add(v);
                }
            }
            long size = r.num("size", 30);
            return ok(r, anchor == null ? State.page(all, r.num("page", 1), size) : State.page(all, 1, size));
        };
        b.route("/userCarpool/im/sessionDetail", detail);
        b.route("/userCarpool/im/getTextMessage", detail);

        b.route("/userCarpool/im/sessionRead", r -> {
            String me = me(r);
            String other = r.get(new String[]{"anotherUserId", "toUserId"});
            if (me == null || other == null) {
                return fail(r, -1, "\u4f1a\u8bdd\u4e0d\u5b58\u5728");
            }
            read(me, other);
            return ok(r, true);
        });

        b.route("/userCarpool/im/sessionDelete", r -> {
            String me = me(r);
            Map<String, Object> s = me == null ? null : session(me, r.get("anotherUserId", ""), false);
            if (s == null) {
                return fail(r, -1, "\u4f1a\u8bdd\u4e0d\u5b58\u5728");
            }
            s.put(countKey(s, me), 0);
            ((List<Object>) s.get("_hidden")).add(me);
            return ok(r, true);
        });

        b.route("/userCarpool/im/getUnread", r -> {
            Map<String, Object> s = session(r.get("myUserId", ""), r.get("anotherUserId", ""), false);
            return ok(r, s == null ? 0 : lng(s, countKey(s, r.get("myUserId", ""))));
        });

        b.route("/userCarpool/im/findUserImgAndName", r -> {
            Map<String, Object> w = who(r.get("userId", ""));
            return w == null ? fail(r, -1, "\u7528\u6237\u4e0d\u5b58\u5728") : ok(r, map("userImg", w.get("img"), "userName", w.get("name")));
        });

        b.route("/userCarpool/im/buildUploadUrl", r -> {
            String name = r.get("fileName", "file").replaceAll("[^A-Za-z0-9._-]", "_");
            String id = String.valueOf(st.nextId());
            String rel = "files/" + id + "/" + name;
            return ok(r, map("url", r.origin + "/upload/oss/" + id + "/" + name, "contentType", type(name),
                    "absolutePath", r.origin + "/" + rel, "relativePath", rel));
        });

        b.route("/upload/oss/*", r -> {
            String[] parts = r.path.split("/");
            if (!"PUT".equals(r.method) && !"POST".equals(r.method) || parts.length < 5) {
                return new Backend.Raw(405, "text/plain", new byte[0]);
            }
            files.put(parts[3], new Object[]{parts[4], type(parts[4]), r.body});
            return new Backend.Raw(200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
        });

        b.route("/files/*", r -> {
            String[] parts = r.path.split("/");
            Object[] f = parts.length > 2 ? files.get(parts[2]) : null;
            if (f == null && r.path.equals(str(st.obj("version"), "downloadLocation"))) {
                return new Backend.Raw(200, "application/vnd.android.package-archive", appPackage());
            }
            return f == null ? new Backend.Raw(404, "text/plain", new byte[0]) : new Backend.Raw(200, (String) f[1], (byte[]) f[2]);
        });

        b.route("/img/*", r -> new Backend.Raw(200, "image/png", PNG));

        // Multipart uploads (shop reviews and reports, the driver app's audio): the stored files' URLs.
        Backend.Route upload = r -> {
            List<String> urls = new ArrayList<>();
            for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
                String id = String.valueOf(st.nextId());
                String name = r.fileNames.get(e.getKey()).replaceAll("[^A-Za-z0-9._-]", "_");
                files.put(id, new Object[]{name, type(name), e.getValue()});
                urls.add(r.origin + "/files/" + id + "/" + name);
            }
            return urls.isEmpty() ? fail(r, -1, "\u8bf7\u9009\u62e9\u6587\u4ef6") : ok(r, String.join(",", urls));
        };
        b.route("/taxiApp/image/imageUpload", upload);
        b.route("/taxiApp/image/audioUpload", upload);

        // ---- activity messages ----

        b.route("/userCarpool/message/findNewest", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            List<Map<String, Object>> list = promotions(str(u, "id"));
            if (list.isEmpty()) {
                return ok(r, null);
            }
            return ok(r, map("name", list.get(0).get("taskName"), "unreadNum", unreadPromotions(str(u, "id")),
                    "time", str(list.get(0), "time")));
        });

        b.route("/userCarpool/message/haveUnread", r -> {
            String me = me(r);
            if (me == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            long n = unreadPromotions(me);
            for (Map<String, Object> s : st.list("chatSessions")) {
                if (inSession(s, me)) {
                    n += lng(s, countKey(s, me));
                }
            }
            return ok(r, n);
        });

        b.route("/userCarpool/message/allToRead", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            String me = str(u, "id");
            if (r.get("userId") != null) {
                for (Map<String, Object> s : st.list("chatSessions")) {
                    if (inSession(s, me)) {
                        s.put(countKey(s, me), 0);
                    }
                }
            } else {
                for (Map<String, Object> p : st.list("promotions")) {
                    mark(me, str(p, "taskId")).put("read", true);
                }
            }
            return ok(r, true);
        });

        b.route("/userCarpool/message/getListByUserId", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            List<Map<String, Object>> all = promotions(str(u, "id"));
            return ok(r, map("list", State.page(all, r.num("pageNum", 1), r.num("pageSize", 20)), "total", all.size()));
        });

        b.route("/userCarpool/message/read", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null || r.get("taskId") == null) {
                return fail(r, -1, "\u6d88\u606f\u4e0d\u5b58\u5728");
            }
            mark(str(u, "id"), r.get("taskId")).put("read", true);
            return ok(r, null);
        });

        b.route("/userCarpool/message/consume", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null || r.get("taskId") == null) {
                return fail(r, -1, "\u6d88\u606f\u4e0d\u5b58\u5728");
            }
            Map<String, Object> m = mark(str(u, "id"), r.get("taskId"));
            m.put("read", true);
            m.put("consumed", true);
            return ok(r, null);
        });
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".amr") ? "audio/amr" : n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".m4a") ? "audio/mp4"
                : "application/octet-stream";
    }
}
