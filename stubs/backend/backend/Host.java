// Backend stand-in (stubs/backend): the runner's own paths under /_host/, kept apart from the app's.
// They read SMS codes and the request log, move orders on as drivers would (answering the push
// extras for the JPush stand-in), settle payments as the pay providers would notify, send chat
// messages from a driver, push promotions and draw lotteries.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Backend.map;
import static backend.State.str;

final class Host {

    private Host() {
    }

    private static Map<String, Object> err(String msg) {
        return map("code", -1, "msg", msg);
    }

    static void register(Backend b) {
        State st = b.st;

        // GET /_host/sms?phone= -> {phone, type, code, time}: the last code sent to the phone.
        b.route("/_host/sms", r -> {
            Map<String, Object> s = st.lastSms.get(r.get("phone", ""));
            return s == null ? err("no code sent to this phone") : map("code", 1, "data", s);
        });

        // GET /_host/requests[?path=] -> the app's requests so far: {method, path, params}.
        b.route("/_host/requests", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> q : b.log) {
                if (r.get("path") == null || r.get("path").equals(q.get("path"))) {
                    out.add(q);
                }
            }
            return map("code", 1, "data", out);
        });

        // POST /_host/order/advance {orderId, status, [lat, lng, money, miles, msg, sleepTime, cancelOrderType,
        // cancelReason, reason]} -> {code, data: [push]}, push = {alias, phone, title, message, extras}, extras the
        // JSON string the app's receiver reads from CustomMessage.extra; "extras" repeats the first one.
        b.route("/_host/order/advance", r -> {
            String id = r.get("orderId", "");
            int status = (int) r.num("status", -1);
            if (status < 0) {
                return err("status needed");
            }
            List<Map<String, Object>> pushes = new ArrayList<>();
            Map<String, Object> one = Rides.advance(st, r, id, status);
            if (one != null) {
                pushes.add(one);
            } else {
                List<Map<String, Object>> many = Carpool.advance(st, r, id, status);
                if (many == null) {
                    return err("no order " + id);
                }
                pushes.addAll(many);
            }
            return map("code", 1, "data", pushes, "extras", pushes.isEmpty() ? null : pushes.get(0).get("extras"));
        });

        // GET /_host/pushes[?phone=] -> pushes made so far (alias = userId).
        b.route("/_host/pushes", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : st.pushes) {
                if (r.get("phone") == null || r.get("phone").equals(p.get("phone"))) {
                    out.add(p);
                }
            }
            return map("code", 1, "data", out);
        });

        // GET /_host/pays[?phone=] -> pay orders {id, kind, ref, method, amount, due, paid}.
        b.route("/_host/pays", r -> {
            Map<String, Object> u = st.user(r.get("phone"));
            List<Object> out = new ArrayList<>();
            for (Wallet.Pay p : st.pays.values()) {
                if (u == null || p.userId.equals(str(u, "id"))) {
                    out.add(map("id", String.valueOf(p.id), "kind", p.kind, "ref", p.ref, "method", p.method,
                            "amount", p.amount, "due", p.due(), "paid", p.paid));
                }
            }
            return map("code", 1, "data", out);
        });

        // POST /_host/pay/notify {payOrderId} -> settles the pay order, as WeChat or Alipay notify a server.
        b.route("/_host/pay/notify", r -> {
            Wallet.Pay p = st.pays.get(r.get("payOrderId", ""));
            if (p == null) {
                return err("no pay order");
            }
            Wallet.settle(st, p);
            return map("code", 1, "data", map("kind", p.kind, "ref", p.ref, "paid", true));
        });

        // POST /_host/chat/send {fromUserId, toUserId, content or text, [type]} -> the stored message (a driver writes).
        b.route("/_host/chat/send", r -> {
            String from = r.get("fromUserId");
            String to = r.get("toUserId");
            if (from == null || to == null) {
                return err("fromUserId and toUserId needed");
            }
            return map("code", 1, "data", b.chat().send(from, to, (int) r.num("type", 1), r.get("content", r.get("text", "")), null));
        });

        // POST /_host/promotion {phone, taskId} -> a push whose extras are the promotion (ExtrasMessage) JSON.
        b.route("/_host/promotion", r -> {
            Map<String, Object> u = st.user(r.get("phone"));
            for (Map<String, Object> p : st.list("promotions")) {
                if (u != null && str(p, "taskId").equals(r.get("taskId"))) {
                    Map<String, Object> ex = map("imgUrl", Account.abs(r, str(p, "imgUrl")), "pushType", p.get("pushType"),
                            "pushUrl", Account.abs(r, str(p, "pushUrl")), "taskId", p.get("taskId"), "typeSpecificId", p.get("typeSpecificId"));
                    return map("code", 1, "data", st.push(u, str(p, "taskName"), ex));
                }
            }
            return err("no such user or promotion");
        });

        // POST /_host/lottery/draw {subOrderId, [luckyDrawResult, isAward]} -> the drawn record.
        b.route("/_host/lottery/draw", r -> {
            Map<String, Object> d = Wallet.draw(st, r.get("subOrderId", ""));
            if (d == null) {
                return err("no lucky draw for this trip");
            }
            d.put("isDraw", 1);
            d.put("isAward", r.num("isAward", 1));
            d.put("luckyDrawResult", r.get("luckyDrawResult", str(st.obj("lottery"), "prize")));
            d.put("luckyDrawTime", State.fmt(State.now()));
            return map("code", 1, "data", d);
        });

        // GET /_host/state?key=users|taxiOrders|ddOrders|carpoolMains|carpoolSubs|userCoupons|transactions|...
        b.route("/_host/state", r -> {
            List<Object> out = new ArrayList<>();
            String key = r.get("key", "users");
            for (Map<String, Object> m : "users".equals(key) ? st.users : st.list(key)) {
                out.add(Rides.pub(m));
            }
            return map("code", 1, "data", out);
        });
    }
}
