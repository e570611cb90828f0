// Backend stand-in (stubs/backend): money and rewards. Pay orders (WeChat, Alipay, balance) for
// rides, carpool seats, recharges, tips and shop orders; wallet totals and statement; recharge
// offers; ride coupons; points, points mall and exchange; tasks; referral lists and share info;
// lucky draws after carpool trips.
package backend;

import backend.Backend.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.map;
import static backend.Backend.ok;
import static backend.State.dbl;
import static backend.State.lng;
import static backend.State.str;

@SuppressWarnings("unchecked")
final class Wallet {

    private Wallet() {
    }

    /** A pay order: what is bought (kind, ref), how (wx, ali, balance) and what paying does. */
    static final class Pay {
        long id;
        String kind;
        String ref;
        String userId;
        String method;
        String coin;
        String title;
        double amount;
        double discount;
        String couponUserId;
        boolean paid;
        Runnable onPaid;

        double due() {
            return State.money(Math.max(0, amount - discount));
        }
    }

    static String fmt2(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    /** "02"/"1" WeChat, "01"/"0" Alipay, "03"/"3" balance, by the endpoint's own codes. */
    static String method(String code, boolean ride) {
        if (ride) {
            return "02".equals(code) ? "wx" : "01".equals(code) ? "ali" : "03".equals(code) ? "balance" : "";
        }
        return "1".equals(code) ? "wx" : "0".equals(code) ? "ali" : "3".equals(code) ? "balance" : "";
    }

    static Pay newPay(State st, Map<String, Object> u, String kind, String ref, double amount, String method,
                      String coin, String couponUserId, String title, Runnable onPaid) {
        Pay p = new Pay();
        p.id = st.nextId();
        p.kind = kind;
        p.ref = ref;
        p.userId = str(u, "id");
        p.method = method;
        p.coin = coin;
        p.amount = State.money(amount);
        p.title = title;
        p.onPaid = onPaid;
        Map<String, Object> c = coupon(st, u, couponUserId);
        if (c != null && usable(st, c, kind, p.amount)) {
            p.couponUserId = couponUserId;
            p.discount = Math.min(p.amount, discount(st, c, p.amount));
        }
        st.pays.put(String.valueOf(p.id), p);
        return p;
    }

    /** The pay SDK's order: WeChat's PayReq fields, Alipay's order string, or the balance pay id. */
    static Object body(State st, Pay p) {
        // The WeChat app-pay fields have PayReq's shape only. In the real flow, prepayid comes
        // from WeChat's unified-order API, and sign is computed with the merchant key. In this
        // stub, the prepay id is built locally from the pay id, and sign is an uppercase MD5 of
        // the prepay id, nonce and timestamp with no key.
        if ("wx".equals(p.method)) {
            String nonce = st.randomCode(16);
            String ts = String.valueOf(State.now() / 1000);
            String prepay = "wxprepay" + p.id;
            return map("appid", "wx-standin-app", "partnerid", "1900000001", "prepayid", prepay, "package", "Sign=WXPay",
                    "noncestr", nonce, "timestamp", ts, "sign", State.md5(prepay + nonce + ts).toUpperCase(),
                    "payOrderId", String.valueOf(p.id));
        }
        // A real Alipay app-pay order string is signed with the merchant's private key over all of
        // its sorted parameters, including charset, timestamp and version. This one carries only
        // app_id, method and biz_content, and its sign is an MD5 of "ali" plus the pay id, so only
        // its layout matches.
        if ("ali".equals(p.method)) {
            return "app_id=standin&method=alipay.trade.app.pay&biz_content=" + Json.write(map("out_trade_no",
                    String.valueOf(p.id), "total_amount", fmt2(p.due()), "subject", p.title)) + "&sign=" + State.md5("ali" + p.id);
        }
        return map("payOrderId", String.valueOf(p.id));
    }

    /** Marks a pay order paid and applies it: coupon spent, statement row, points, the order's own step. */
    static void settle(State st, Pay p) {
        if (p.paid) {
            return;
        }
        p.paid = true;
        Map<String, Object> u = st.userById(p.userId);
        if (p.couponUserId != null) {
            Map<String, Object> c = coupon(st, u, p.couponUserId);
            if (c != null) {
                c.put("status", "2");
            }
        }
        if (!"recharge".equals(p.kind)) {
            List<Object> details = new ArrayList<>();
            details.add(map("key", "\u652f\u4ed8\u65b9\u5f0f", "value", "wx".equals(p.method) ? "\u5fae\u4fe1"
                    : "ali".equals(p.method) ? "\u652f\u4ed8\u5b9d" : "\u4f59\u989d"));
            details.add(map("key", "\u8ba2\u5355\u53f7", "value", p.ref));
            record(st, u, p.title, -p.due(), "0", p.amount, p.discount, details);
            long points = (long) Math.floor(p.due() * dbl(st.obj("points"), "perYuan"));
            if (points > 0 && u != null) {
                addPoints(st, u, points, p.title);
            }
        }
        if (p.onPaid != null) {
            p.onPaid.run();
        }
    }

    /** A statement row: recordType 0 spending, 1-3 refunds, 4 recharge. */
    static void record(State st, Map<String, Object> u, String title, double money, String type,
                       double orderMoney, double discount, List<Object> details) {
        if (u == null) {
            return;
        }
        st.list("transactions").add(0, map("userId", str(u, "id"), "listTitle", title,
                "listMoney", (money >= 0 ? "+" : "") + fmt2(money), "payTime", State.fmt(State.now()), "recordType", type,
                "orderMoney", fmt2(orderMoney), "discountMoney", fmt2(discount), "payMoney", fmt2(Math.abs(money)),
                "customMap", details));
    }

    static void addPoints(State st, Map<String, Object> u, long delta, String title) {
        long old = lng(u, "point");
        u.put("point", old + delta);
        st.list("pointLog").add(0, map("id", st.nextId(), "userId", str(u, "id"), "pointTradeTitle", title,
                "oldPoint", old, "newPoint", old + delta, "isPlus", delta >= 0 ? 1 : 0, "time", State.fmt(State.now())));
    }

    /** Pays a taxi (5) or designated-driver (4, or 6 = cancel fee) order; PayActivity's contract. */
    static Map<String, Object> payRide(State st, Req r, Map<String, Object> u, Map<String, Object> o,
                                       String kind, String payType, String couponUserId) {
        long s = lng(o, "orderStatus");
        boolean due = "taxi".equals(kind) ? s == 5 : (s == 4 || s == 6);
        if (!due) {
            return ok(r, map("needToPay", 0, "isNeedPay", false));
        }
        String method = method(payType, true);
        if (method.isEmpty()) {
            return fail(r, -1, "\u8bf7\u9009\u62e9\u652f\u4ed8\u65b9\u5f0f");
        }
        String title = "taxi".equals(kind) ? "\u51fa\u79df\u8f66\u8f66\u8d39" : "\u4ee3\u9a7e\u8d39\u7528";
        Pay p = newPay(st, u, kind, str(o, "id"), dbl(o, "money"), method,
                "taxi".equals(kind) ? "taxicoin" : "ddcoin", couponUserId, title, () -> Rides.paid(o, kind, payType));
        if (p.due() <= 0) {
            settle(st, p);
            return ok(r, map("needToPay", 1, "isNeedPay", false, "payOrderId", String.valueOf(p.id)));
        }
        return ok(r, map("needToPay", 1, "isNeedPay", true, "body", body(st, p)));
    }

    // ---- coupons ----

    static Map<String, Object> template(State st, String id) {
        return Rides.find(st.list("couponTemplates"), id);
    }

    static Map<String, Object> coupon(State st, Map<String, Object> u, String couponUserId) {
        if (u == null || couponUserId == null) {
            return null;
        }
        for (Map<String, Object> c : st.list("userCoupons")) {
            if (str(c, "couponUserId").equals(couponUserId) && str(c, "userId").equals(str(u, "id"))) {
                return c;
            }
        }
        return null;
    }

    /** Whether a template's scope (all, taxi, designated, carpool; none is all) covers the order's. */
    private static boolean covers(Map<String, Object> t, String scope) {
        String sc = str(t, "scope");
        return sc.isEmpty() || "all".equals(sc) || scope.equals(sc);
    }

    /** An unused coupon whose scope covers the order and whose condition the amount meets. */
    static boolean usable(State st, Map<String, Object> c, String scope, double amount) {
        Map<String, Object> t = template(st, str(c, "templateId"));
        return t != null && "0".equals(str(c, "status")) && covers(t, scope) && amount >= dbl(t, "conditionMoney");
    }

    static double discount(State st, Map<String, Object> c, double amount) {
        Map<String, Object> t = template(st, str(c, "templateId"));
        double n = dbl(t, "offsetNum");
        return "\u6298".equals(str(t, "offsetUnit")) ? State.money(amount * (1 - n / 10)) : n;
    }

    static Map<String, Object> grant(State st, Map<String, Object> u, Map<String, Object> t) {
        Map<String, Object> c = map("couponUserId", st.nextId(), "userId", str(u, "id"), "templateId", str(t, "id"),
                "status", "0", "getTime", State.fmt(State.now()));
        st.list("userCoupons").add(c);
        return c;
    }

    /** A coupon as CouponBean reads it. */
    static Map<String, Object> couponView(State st, Map<String, Object> c) {
        Map<String, Object> t = template(st, str(c, "templateId"));
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("couponUserId", c.get("couponUserId"));
        v.put("name", str(t, "name"));
        v.put("offsetNum", str(t, "offsetNum"));
        v.put("offsetUnit", str(t, "offsetUnit"));
        v.put("offsetMoney", str(t, "offsetNum") + str(t, "offsetUnit"));
        v.put("conditionMoney", str(t, "conditionMoney"));
        v.put("showContentList", t == null ? new ArrayList<>() : t.getOrDefault("showContentList", new ArrayList<>()));
        v.put("backgroundUrl", str(t, "backgroundUrl"));
        v.put("couponBackgroundUrl", str(t, "backgroundUrl"));
        v.put("needPoint", lng(t, "needPoint"));
        v.put("status", str(c, "status"));
        v.put("statusStr", "0".equals(str(c, "status")) ? "\u53bb\u4f7f\u7528" : "\u5df2\u4f7f\u7528");
        return v;
    }

    /** The user's unused coupons for a scope (taxi, designated, carpool), split by usability for the amount. */
    static Map<String, Object> payCoupons(State st, Map<String, Object> u, String scope, double amount) {
        List<Object> can = new ArrayList<>();
        List<Object> cannot = new ArrayList<>();
        for (Map<String, Object> c : st.list("userCoupons")) {
            Map<String, Object> t = template(st, str(c, "templateId"));
            if (u == null || !str(c, "userId").equals(str(u, "id")) || !"0".equals(str(c, "status")) || !covers(t, scope)) {
                continue;
            }
            Map<String, Object> v = couponView(st, c);
            // The pay screens subtract offsetMoney from the fare: the money this coupon takes off it.
            v.put("offsetMoney", fmt2(discount(st, c, amount)));
            if (usable(st, c, scope, amount)) {
                v.put("isCanUse", 1);
                can.add(v);
            } else {
                v.put("isCanUse", 0);
                v.put("noCanUseMsg", "\u8ba2\u5355\u91d1\u989d\u672a\u6ee1" + str(t, "conditionMoney") + "\u5143");
                cannot.add(v);
            }
        }
        return map("canUseCouponList", can, "noCanUseCouponList", cannot);
    }

    static void register(Backend b) {
        State st = b.st;

        Backend.Route confirmPayment = r -> {
            Map<String, Object> u = Account.me(st, r);
            Pay p = st.pays.get(r.get("payOrderId", ""));
            if (u == null || p == null || !p.userId.equals(str(u, "id"))) {
                return fail(r, -1, "\u652f\u4ed8\u8ba2\u5355\u4e0d\u5b58\u5728");
            }
            if (p.paid) {
                return ok(r, "\u8ba2\u5355\u5df2\u652f\u4ed8", null);
            }
            double coin = p.coin == null ? 0 : dbl(u, p.coin);
            double bal = dbl(u, "balance");
            double due = p.due();
            if (coin + bal < due) {
                return fail(r, -1, "\u4f59\u989d\u4e0d\u8db3");
            }
            double fromCoin = Math.min(coin, due);
            if (p.coin != null) {
                u.put(p.coin, State.money(coin - fromCoin));
            }
            u.put("balance", State.money(bal - (due - fromCoin)));
            settle(st, p);
            return ok(r, "\u652f\u4ed8\u6210\u529f", null);
        };
        b.route("/userCarpool/order/confirmPayment", confirmPayment);

        b.route("/userCarpool/trans/getTransTotalV3", r -> {
            Map<String, Object> u = Account.me(st, r);
            return u == null ? fail(r, -5, Account.NOT_LOGGED_IN) : ok(r, map("balance", fmt2(dbl(u, "balance")),
                    "cpcoin", fmt2(dbl(u, "cpcoin")), "taxicoin", fmt2(dbl(u, "taxicoin")), "ddcoin", fmt2(dbl(u, "ddcoin"))));
        });

        b.route("/userCarpool/trans/getTransTotalV2", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            double spend = 0;
            double refund = 0;
            for (Map<String, Object> t : mine(st, "transactions", u)) {
                double m = State.parse(str(t, "listMoney"), 0);
                if ("0".equals(str(t, "recordType"))) {
                    spend -= m;
                } else if (!"4".equals(str(t, "recordType"))) {
                    refund += m;
                }
            }
            return ok(r, map("balance", fmt2(dbl(u, "balance")), "cpcoin", fmt2(dbl(u, "cpcoin")),
                    "totalSpend", fmt2(spend), "totalRefund", fmt2(refund)));
        });

        Backend.Route details = r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            List<Map<String, Object>> all = mine(st, "transactions", u);
            List<Object> page = new ArrayList<>();
            for (Map<String, Object> t : State.page(all, r.num("pageNum", 1), r.num("pageSize", 20))) {
                Map<String, Object> v = new LinkedHashMap<>(t);
                v.remove("userId");
                v.put("detailsTitle", map("key", t.get("listTitle"), "value", t.get("listMoney")));
                page.add(v);
            }
            return ok(r, map("list", page, "total", all.size()));
        };
        b.route("/userCarpool/trans/getTransDetailsV3", details);
        b.route("/userCarpool/trans/getTransDetailsV2", details);

        // ---- recharge ----

        b.route("/userCarpool/marketing/getRechargeOfferListV2", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            boolean first = true;
            for (Map<String, Object> t : mine(st, "transactions", u)) {
                first &= !"4".equals(str(t, "recordType"));
            }
            List<Object> offers = new ArrayList<>();
            for (Map<String, Object> o : st.list("rechargeOffers")) {
                offers.add(map("id", str(o, "id"), "rechargeMoney", str(o, "rechargeMoney"),
                        "giftContent", str(o, "giftContent"), "giftType", lng(o, "giftType")));
            }
            return ok(r, map("isShowFirstRechargeGift", first && !str(st.data, "firstRechargeGift").isEmpty(),
                    "firstRechargeGift", str(st.data, "firstRechargeGift"), "rechargeGiftList", offers));
        });

        b.route("/userCarpool/wallet/rechargePay", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            Map<String, Object> offer = Rides.find(st.list("rechargeOffers"), r.get("id", ""));
            double amount = offer != null ? dbl(offer, "rechargeMoney") : State.parse(r.get("payMoney"), 0);
            String method = method(r.get("payTypeStr", ""), false);
            if (amount <= 0 || !("wx".equals(method) || "ali".equals(method))) {
                return fail(r, -1, "\u8bf7\u8f93\u5165\u5145\u503c\u91d1\u989d\u5e76\u9009\u62e9\u652f\u4ed8\u65b9\u5f0f");
            }
            long orderId = st.nextId();
            Pay p = newPay(st, u, "recharge", String.valueOf(orderId), amount, method, null, null,
                    "\u4f59\u989d\u5145\u503c", () -> {
                        double extra = offer == null ? 0 : dbl(offer, "giftMoney");
                        u.put("balance", State.money(dbl(u, "balance") + amount + extra));
                        record(st, u, "\u4f59\u989d\u5145\u503c", amount + extra, "4", amount, 0, new ArrayList<>());
                        Map<String, Object> t = offer == null ? null : template(st, str(offer, "giftCouponTemplateId"));
                        if (t != null) {
                            grant(st, u, t);
                        }
                    });
            return ok(r, map("body", body(st, p), "payOrderDto", map("orderId", orderId, "id", p.id)));
        });

        b.route("/userCarpool/wallet/callBack", r -> {
            Pay p = st.pays.get(r.get("payOrderId", ""));
            if (p == null || !"recharge".equals(p.kind)) {
                return fail(r, -1, "\u652f\u4ed8\u8ba2\u5355\u4e0d\u5b58\u5728");
            }
            settle(st, p);
            return ok(r, "\u5145\u503c\u6210\u529f", null);
        });

        // ---- tips to carpool drivers ----

        b.route("/userCarpool/trans/preReward", r -> {
            Map<String, Object> u = Account.me(st, r);
            Map<String, Object> sub = Carpool.sub(st, r.get("subOrderId", ""));
            double amount = State.parse(r.get("amount"), 0);
            if (u == null || sub == null || amount <= 0) {
                return fail(r, -1, "\u8bf7\u8f93\u5165\u6253\u8d4f\u91d1\u989d");
            }
            long id = st.nextId();
            st.list("rewards").add(map("id", id, "subOrderId", str(sub, "id"), "userId", str(u, "id"),
                    "rewardMoney", State.money(amount), "paid", false));
            // The app reads the tip in fen (it divides by 100), as the refund amounts.
            return ok(r, map("id", id, "rewardMoney", Math.round(State.money(amount) * 100)));
        });

        b.route("/userCarpool/trans/payReward", r -> {
            Map<String, Object> u = Account.me(st, r);
            Map<String, Object> w = Rides.find(st.list("rewards"), r.get("orderId", ""));
            String method = method(r.get("payTypeStr", ""), false);
            if (u == null || w == null || method.isEmpty()) {
                return fail(r, -1, "\u6253\u8d4f\u8ba2\u5355\u4e0d\u5b58\u5728");
            }
            Pay p = newPay(st, u, "reward", str(w, "id"), dbl(w, "rewardMoney"), method, null, null,
                    "\u6253\u8d4f\u53f8\u673a", () -> w.put("paid", true));
            return ok(r, map("body", body(st, p), "payOrderDto", map("orderId", w.get("id"), "id", p.id)));
        });

        // Balance payments of the earlier carpool screens: an SMS code instead of the pay password.
        b.route("/userCarpool/message/sendPayVerCode", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            st.sendSms(str(u, "phone"), "payver");
            return ok(r, "");
        });

        b.route("/userCarpool/message/checkPayVerCode", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null || !st.checkSms(str(u, "phone"), "payver", r.get("verCode"))) {
                return fail(r, -1, "\u9a8c\u8bc1\u7801\u9519\u8bef");
            }
            return confirmPayment.handle(r);
        });

        // ---- coupons ----

        b.route("/userCarpool/coupon/getCouponUserList", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            List<Object> all = new ArrayList<>();
            for (Map<String, Object> c : mine(st, "userCoupons", u)) {
                all.add(couponView(st, c));
            }
            return ok(r, map("list", State.page(all, r.num("pageNum", 1), r.num("pageSize", 20)), "total", all.size()));
        });

        b.route("/userCarpool/order/getPayCouponList", r -> {
            Map<String, Object> u = Account.me(st, r);
            Map<String, Object> pre = Carpool.pre(st, r.get("orderId", ""));
            return pre == null ? fail(r, -1, Rides.NO_ORDER) : ok(r, payCoupons(st, u, "carpool", dbl(pre, "amount")));
        });

        b.route("/userCarpool/coupon/issue", r -> {
            Map<String, Object> u = Account.me(st, r);
            Map<String, Object> t = template(st, r.get("couponId", ""));
            if (u == null || t == null) {
                return fail(r, -1, "\u4f18\u60e0\u5238\u4e0d\u5b58\u5728");
            }
            for (Map<String, Object> c : mine(st, "userCoupons", u)) {
                if (str(c, "templateId").equals(str(t, "id")) && c.containsKey("issued")) {
                    return fail(r, -1, "\u60a8\u5df2\u9886\u53d6\u8fc7\u8be5\u4f18\u60e0\u5238");
                }
            }
            grant(st, u, t).put("issued", true);
            return ok(r, "\u9886\u53d6\u6210\u529f", null);
        });

        // ---- points ----

        b.route("/userCarpool/point/showPoint", r -> {
            Map<String, Object> u = Account.me(st, r);
            return u == null ? fail(r, -5, Account.NOT_LOGGED_IN) : ok(r, lng(u, "point"));
        });

        b.route("/userCarpool/point/billLog", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            String plus = r.get("isPlus");
            List<Object> all = new ArrayList<>();
            for (Map<String, Object> l : mine(st, "pointLog", u)) {
                if (plus == null || plus.equals(str(l, "isPlus"))) {
                    Map<String, Object> v = new LinkedHashMap<>(l);
                    v.remove("userId");
                    all.add(v);
                }
            }
            return ok(r, map("list", State.page(all, r.num("pageNum", 1), r.num("pageSize", 30)), "total", all.size()));
        });

        b.route("/userCarpool/point/pointExchangePage", r -> {
            List<Object> all = new ArrayList<>();
            for (Map<String, Object> item : st.list("pointsMall")) {
                Map<String, Object> t = template(st, str(item, "templateId"));
                Map<String, Object> v = couponView(st, map("couponUserId", item.get("id"), "templateId", str(t, "id"), "status", "0"));
                v.put("needPoint", lng(item, "needPoint"));
                v.put("status", "1");
                v.put("statusStr", "\u7acb\u5373\u5151\u6362");
                all.add(map("coupon", v));
            }
            long pageNum = r.num("pageNum", 1);
            long pageSize = r.num("pageSize", 30);
            return ok(r, map("list", State.page(all, pageNum, pageSize), "count", all.size(), "pageNum", pageNum, "pageSize", pageSize));
        });

        b.route("/userCarpool/point/exchange", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            Map<String, Object> item = Rides.find(st.list("pointsMall"), r.get("pointExchangeId", ""));
            long n = r.num("exchangeNumber", 1);
            if (item == null || n < 1) {
                return fail(r, -1, "\u5151\u6362\u5546\u54c1\u4e0d\u5b58\u5728");
            }
            long cost = lng(item, "needPoint") * n;
            if (lng(u, "point") < cost) {
                return ok(r, map("isSuccess", false, "msg", "\u79ef\u5206\u4e0d\u8db3"));
            }
            Map<String, Object> t = template(st, str(item, "templateId"));
            addPoints(st, u, -cost, "\u79ef\u5206\u5151\u6362" + str(t, "name"));
            for (int k = 0; k < n; k++) {
                grant(st, u, t);
            }
            return ok(r, map("isSuccess", true, "msg", "\u5151\u6362\u6210\u529f"));
        });

        // ---- tasks ----

        b.route("/userCarpool/task/taskList", r -> ok(r, map("list",
                State.page(st.list("tasks"), r.num("pageNum", 1), r.num("pageSize", 30)), "total", st.list("tasks").size())));

        // ---- referral (distribution) ----

        b.route("/userCarpool/distribution/getShareInfo", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            Map<String, Object> s = st.obj("shareInfo");
            return ok(r, map("title", str(s, "title"), "copywriting", str(s, "copywriting"),
                    "imgUrl", Account.abs(r, str(s, "imgUrl")), "link", r.origin + "/share/invite?code=" + str(u, "referralCode")));
        });

        b.route("/userCarpool/distribution/getList", r -> {
            Map<String, Object> me = Account.me(st, r);
            String code = r.get("referralCode", "");
            if (me == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            int level = code.equalsIgnoreCase(str(me, "referralCode")) ? 1 : 2;
            boolean yesterday = "true".equals(r.get("isOnlyYesterday"));
            String day = State.fmt(State.now() - 86400000L, "yyyy-MM-dd");
            List<Object> all = new ArrayList<>();
            for (Map<String, Object> u : st.users) {
                if (code.isEmpty() || !code.equalsIgnoreCase(str(u, "txReferralCode"))) {
                    continue;
                }
                String time = State.fmt(lng(u, "createTime"));
                if (yesterday && !time.startsWith(day)) {
                    continue;
                }
                int next = 0;
                for (Map<String, Object> o : st.users) {
                    next += str(u, "referralCode").equalsIgnoreCase(str(o, "txReferralCode")) ? 1 : 0;
                }
                all.add(map("userName", u.get("username"), "areaName", u.get("areaName"), "headImageUrl", u.get("imageUrl"),
                        "time", time, "referralCode", u.get("referralCode"), "levelNumber", level, "nextLevelNumber", next));
            }
            return ok(r, map("list", State.page(all, r.num("pageNum", 1), r.num("pageSize", 30)), "count", all.size()));
        });

        b.route("/userCarpool/distribution/saveTheQRCodePoster", r -> {
            Map<String, Object> u = Account.me(st, r);
            return u == null ? fail(r, -5, Account.NOT_LOGGED_IN)
                    : ok(r, r.origin + "/img/poster-" + r.get("referralCode", str(u, "referralCode")) + ".png");
        });

        // ---- lucky draws ----

        b.route("/userCarpool/luckyDraw/getLuckyDrawList", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            String isDraw = r.get("isDraw", "0");
            List<Object> all = new ArrayList<>();
            for (Map<String, Object> d : mine(st, "luckyDraws", u)) {
                if (isDraw.equals(str(d, "isDraw"))) {
                    all.add(Rides.pub(d));
                }
            }
            return ok(r, map("records", State.page(all, r.num("pageNum", 1), r.num("pageSize", 20)), "total", all.size()));
        });

        b.route("/userCarpool/luckyDraw/isCanLuckyDraw", r -> {
            Map<String, Object> d = draw(st, r.get("subOrderId", ""));
            return ok(r, String.valueOf(d != null && lng(d, "isParticipate") == 0));
        });

        b.route("/userCarpool/order/participateLottery", r -> {
            Map<String, Object> d = draw(st, r.get("subOrderId", ""));
            Map<String, Object> sub = Carpool.sub(st, r.get("subOrderId", ""));
            if (d == null || sub == null) {
                return fail(r, -1, "\u62bd\u5956\u4e0d\u5b58\u5728");
            }
            if (lng(d, "isParticipate") == 1) {
                return fail(r, -1, "\u5df2\u53c2\u4e0e\u8fc7\u62bd\u5956");
            }
            // A rated trip joins at once; otherwise the rating that follows joins it (appraisal, isLottery).
            boolean rated = lng(sub, "isAppraisal") == 1;
            if (rated) {
                d.put("isParticipate", 1);
            }
            Map<String, Object> v = Carpool.detail(st, sub);
            return ok(r, rated ? "\u53c2\u4e0e\u6210\u529f" : State.OK, map("driverHeadImg", v.get("driverHeadImg"), "drivingAge", v.get("drivingAge"), "carAge", v.get("carAge"),
                    "driverContactMan", v.get("driverContactMan"), "businessAreaName", v.get("businessAreaName"),
                    "subOrderId", str(sub, "id"), "carNo", v.get("carNo"), "isAppraisal", v.get("isAppraisal")));
        });
    }

    /** The lucky draw that a carpool trip earned, if any. */
    static Map<String, Object> draw(State st, String subOrderId) {
        for (Map<String, Object> d : st.list("luckyDraws")) {
            if (str(d, "orderId").equals(subOrderId)) {
                return d;
            }
        }
        return null;
    }

    /** Opens a lucky draw for a finished carpool trip when the data file's lottery is on. */
    static void earnDraw(State st, Map<String, Object> sub) {
        Map<String, Object> lot = st.obj("lottery");
        if (!Boolean.TRUE.equals(lot.get("enabled")) || draw(st, str(sub, "id")) != null) {
            return;
        }
        long at = State.now() + lng(lot, "drawAfterMinutes") * 60000L;
        st.list("luckyDraws").add(map("luckyDrawId", String.valueOf(st.nextId()), "userId", str(sub, "userId"),
                "isParticipate", 0, "orderType", "\u62fc\u8f66", "orderId", str(sub, "id"), "orderTime", str(sub, "subCreateTime"),
                "expectLuckyDrawTime", State.fmt(at), "isDraw", 0, "luckyDrawResult", "", "luckyDrawTime", "", "isAward", 0,
                "receiveAddress", "", "receiveEndTime", "", "isReceive", 0, "receiveTime", ""));
    }

    static List<Map<String, Object>> mine(State st, String list, Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : st.list(list)) {
            if (str(m, "userId").equals(str(u, "id"))) {
                out.add(m);
            }
        }
        return out;
    }
}
