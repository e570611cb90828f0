// Backend stand-in (stubs/backend): taxi (orderType 1) and designated-driver (orderType 2) orders.
// Orders are placed, cancelled, complained about, rated and paid here; drivers from the data file
// are assigned when the runner advances an order (/_host/order/advance, see advance()), which also
// builds the push extras the order screens read.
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
final class Rides {

    private Rides() {
    }

    static final String NO_ORDER = "\u6682\u65e0\u8ba2\u5355";

    /** A copy without the stand-in's own keys (those starting with "_"). */
    static Map<String, Object> pub(Map<String, Object> m) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    static Map<String, Object> find(List<Map<String, Object>> orders, String id) {
        for (Map<String, Object> o : orders) {
            if (str(o, "id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    static boolean taxiOpen(Map<String, Object> o) {
        long s = lng(o, "orderStatus");
        return s == 0 || s == 1 || s == 2 || s == 5 || s == 7;
    }

    static boolean ddOpen(Map<String, Object> o) {
        long s = lng(o, "orderStatus");
        return s == 0 || s == 1 || s == 2 || s == 3 || s == 4 || s == 6;
    }

    /** The user's unfinished taxi or designated-driver order, with its orderType; or null. */
    static Map<String, Object> unfinished(State st, Map<String, Object> u) {
        for (Map<String, Object> o : st.list("taxiOrders")) {
            if (str(o, "userId").equals(str(u, "id")) && taxiOpen(o)) {
                Map<String, Object> v = pub(o);
                v.put("orderType", "1");
                return v;
            }
        }
        for (Map<String, Object> o : st.list("ddOrders")) {
            if (str(o, "userId").equals(str(u, "id")) && ddOpen(o)) {
                Map<String, Object> v = pub(o);
                v.put("orderType", "2");
                return v;
            }
        }
        return null;
    }

    /** A taxi order, or else a designated-driver order, by id; or null. */
    private static Map<String, Object> ride(State st, String id) {
        Map<String, Object> o = find(st.list("taxiOrders"), id);
        return o != null ? o : find(st.list("ddOrders"), id);
    }

    /** The data file's fares.<kind>. */
    private static Map<String, Object> fares(State st, String kind) {
        return (Map<String, Object>) st.obj("fares").getOrDefault(kind, map());
    }

    /** Fare from the data file's fares.<kind>: startingPrice covers startKm, then perKm. */
    static Map<String, Object> fare(State st, String kind, double miles, double waiting) {
        Map<String, Object> f = fares(st, kind);
        int exceed = (int) Math.max(0, Math.ceil(miles - dbl(f, "startKm")));
        double exceeded = State.money(exceed * dbl(f, "perKm"));
        double total = State.money(dbl(f, "startingPrice") + exceeded + waiting);
        return map("startingPrice", dbl(f, "startingPrice"), "exceedMiles", exceed, "exceededMoney", exceeded,
                "waitingMoney", waiting, "money", total);
    }

    /** The user's coupons for a ride (offsetMoney: what each takes off this fare, as PayActivity subtracts it). */
    private static Map<String, Object> payCoupons(State st, Req r, String scope, double money) {
        return Wallet.payCoupons(st, Account.me(st, r), scope, money);
    }

    private static void blankDriver(Map<String, Object> o) {
        for (String k : new String[]{"carNo", "driverContactMan", "driverContactPhone", "driverName", "driverPhone",
                "driverUserId", "driverRobbedWeiDu", "driverRobbedJingDu"}) {
            o.put(k, "");
        }
        o.put("companyId", 0);
    }

    private static void assign(State st, Map<String, Object> o, double lat, double lng) {
        Map<String, Object> d = st.nextDriver();
        o.put("carNo", str(d, "carNo"));
        o.put("driverContactMan", str(d, "name"));
        o.put("driverContactPhone", str(d, "phone"));
        o.put("driverName", str(d, "name"));
        o.put("driverPhone", str(d, "phone"));
        o.put("driverUserId", str(d, "userId"));
        o.put("companyId", lng(d, "companyId"));
        double dLat = d.containsKey("lat") ? dbl(d, "lat") : lat + 0.01;
        double dLng = d.containsKey("lng") ? dbl(d, "lng") : lng + 0.01;
        o.put("driverRobbedWeiDu", String.valueOf(dLat));
        o.put("driverRobbedJingDu", String.valueOf(dLng));
        move(o, dLat, dLng);
    }

    /** Moves the order's driver and adds the point to the order's track. */
    static void move(Map<String, Object> o, double lat, double lng) {
        o.put("_driverLat", lat);
        o.put("_driverLng", lng);
        List<Object> track = (List<Object>) o.computeIfAbsent("_track", k -> new ArrayList<>());
        track.add(map("lat", lat, "lng", lng, "angle", 0.0, "speed", track.isEmpty() ? 0.0 : 30.0,
                "createTime", State.fmt(State.now())));
    }

    /** The user's orders of one kind, newest first: a page of them. */
    private static Map<String, Object> history(State st, Req r, List<Map<String, Object>> orders) {
        Map<String, Object> u = Account.me(st, r);
        if (u == null) {
            return fail(r, -5, Account.NOT_LOGGED_IN);
        }
        List<Object> mine = new ArrayList<>();
        for (int k = orders.size() - 1; k >= 0; k--) {
            if (str(orders.get(k), "userId").equals(str(u, "id"))) {
                mine.add(pub(orders.get(k)));
            }
        }
        return ok(r, State.page(mine, r.num("page", 1), r.num("size", 20)));
    }

    static void register(Backend b) {
        State st = b.st;
        List<Map<String, Object>> taxis = st.list("taxiOrders");
        List<Map<String, Object>> dds = st.list("ddOrders");

        b.route("/taxiApp/TxOrderDd/selectUserUnfinishedOrder", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -6, Account.NOT_LOGGED_IN);
            }
            Map<String, Object> o = unfinished(st, u);
            return o == null ? fail(r, -1, NO_ORDER)
                    : ok(r, "\u60a8\u6709\u672a\u5b8c\u6210\u7684\u8ba2\u5355\uff0c\u662f\u5426\u524d\u5f80\u67e5\u770b\uff1f", o);
        });

        // ---- taxi ----

        b.route("/taxiApp/TxOrderController/addTxOrder", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -6, Account.NOT_LOGGED_IN);
            }
            if (unfinished(st, u) != null) {
                return fail(r, -1, "\u60a8\u6709\u672a\u5b8c\u6210\u7684\u8ba2\u5355");
            }
            if (r.get("userLat") == null || r.get("userLng") == null) {
                return fail(r, -1, "\u8bf7\u9009\u62e9\u4e0a\u8f66\u5730\u70b9");
            }
            Map<String, Object> o = new LinkedHashMap<>();
            long id = st.nextId();
            o.put("id", id);
            o.put("orderNo", "TX" + State.fmt(State.now(), "yyyyMMdd") + id);
            o.put("userId", str(u, "id"));
            o.put("userPhone", str(u, "phone"));
            for (String k : new String[]{"adcode", "provinceName", "cityName", "districtName", "detailAddress",
                    "userLat", "userLng", "actualLat", "actualLng", "actualAddress"}) {
                o.put(k, r.get(k, ""));
            }
            o.put("orderStatus", 0);
            o.put("createTime", State.now());
            o.put("acceptOrderTime", 0);
            blankDriver(o);
            o.put("money", 0.0);
            o.put("payType", "");
            o.put("cancelOrderType", "");
            o.put("cancelOrderReason", "");
            o.put("isAppraisal", 0);
            taxis.add(o);
            return ok(r, pub(o));
        });

        b.route("/taxiApp/orderCommon/preCancelOrder", r -> {
            boolean dd = "2".equals(r.get("orderType"));
            Map<String, Object> o = find(dd ? dds : taxis, r.get("orderId", ""));
            if (o == null) {
                return fail(r, -1, NO_ORDER);
            }
            long s = lng(o, "orderStatus");
            boolean can = dd ? (s == 0 || s == 1 || s == 2) : (s == 0 || s == 1 || s == 7);
            if (!can) {
                return fail(r, -3, "\u5f53\u524d\u8ba2\u5355\u72b6\u6001\u4e0d\u53ef\u53d6\u6d88");
            }
            Object data = str(o, "driverPhone").isEmpty() ? null
                    : map("name", o.get("driverName"), "phone", o.get("driverPhone"), "carNo", o.get("carNo"));
            return ok(r, "\u786e\u5b9a\u8981\u53d6\u6d88\u8ba2\u5355\u5417\uff1f", data);
        });

        b.route("/taxiApp/TxOrderController/updateOrderStatus", r -> {
            Map<String, Object> o = find(taxis, r.get("orderId", ""));
            Map<String, Object> u = Account.me(st, r);
            if (o == null || u == null || !str(o, "userId").equals(str(u, "id"))) {
                return fail(r, -1, NO_ORDER);
            }
            long s = lng(o, "orderStatus");
            switch (r.get("type", "")) {
                case "4":
                    if (!(s == 0 || s == 1 || s == 7)) {
                        return fail(r, -1, "\u5f53\u524d\u8ba2\u5355\u72b6\u6001\u4e0d\u53ef\u53d6\u6d88");
                    }
                    o.put("orderStatus", 4);
                    o.put("cancelOrderType", r.get("cancelOrderType", "4"));
                    o.put("cancelOrderReason", r.get("cancelOrderReason", ""));
                    return ok(r, "\u53d6\u6d88\u6210\u529f", null);
                case "2":
                    if (!(s == 2 || s == 5 || s == 7)) {
                        return fail(r, -1, "\u5f53\u524d\u8ba2\u5355\u72b6\u6001\u4e0d\u53ef\u64cd\u4f5c");
                    }
                    o.put("orderStatus", 3);
                    return ok(r, null);
                case "3":
                    return Wallet.payRide(st, r, u, o, "taxi", r.get("payType", ""), r.get("couponUserId"));
                default:
                    return fail(r, -1, "\u672a\u77e5\u64cd\u4f5c");
            }
        });

        b.route("/taxiApp/TxOrderController/findOrderListByUserId", r -> history(st, r, taxis));

        b.route("/taxiApp/complaint/checkHaveComplaint", r -> {
            for (Map<String, Object> c : st.list("complaints")) {
                if (str(c, "orderId").equals(r.get("orderId", ""))) {
                    return fail(r, -1, "\u60a8\u5df2\u6295\u8bc9\u8fc7\u8be5\u8ba2\u5355");
                }
            }
            return ok(r, null);
        });

        b.route("/taxiApp/complaint/addComplaint", r -> {
            if (r.get("orderId") == null) {
                return fail(r, -1, NO_ORDER);
            }
            st.list("complaints").add(map("orderId", r.get("orderId"), "userId", r.get("userId", ""),
                    "phone", r.get("phone", ""), "orderType", r.get("orderType", ""), "content", r.get("content", ""),
                    "time", State.fmt(State.now())));
            return ok(r, "\u6295\u8bc9\u6210\u529f", null);
        });

        b.route("/taxiApp/appraisal/doAppraisal", r -> {
            Map<String, Object> o = ride(st, r.get("orderId", ""));
            if (o == null) {
                return fail(r, -1, NO_ORDER);
            }
            if (lng(o, "isAppraisal") == 1) {
                return fail(r, -1, "\u8be5\u8ba2\u5355\u5df2\u8bc4\u4ef7");
            }
            o.put("isAppraisal", 1);
            o.put("appraisal", r.get("appraisal", ""));
            return ok(r, "\u8bc4\u4ef7\u6210\u529f", null);
        });

        b.route("/taxiApp/Driver/findDriverAddress", r -> {
            Map<String, Object> o = find("1".equals(r.get("type")) ? dds : taxis, r.get("orderId", ""));
            if (o == null || !o.containsKey("_driverLat")) {
                return fail(r, -1, "\u6682\u65e0\u53f8\u673a\u4f4d\u7f6e");
            }
            return ok(r, map("x", o.get("_driverLng"), "y", o.get("_driverLat")));
        });

        b.route("/taxiApp/TxOrderDd/findTrack", r -> {
            Map<String, Object> o = find("2".equals(r.get("type")) ? dds : taxis, r.get("orderId", ""));
            if (o == null) {
                return fail(r, -1, NO_ORDER);
            }
            return ok(r, o.getOrDefault("_track", new ArrayList<>()));
        });

        b.route("/taxiApp/TxOrderDd/getOrderMoneyDetail", r -> {
            Map<String, Object> o = ride(st, r.get("orderId", ""));
            if (o == null) {
                return fail(r, -1, NO_ORDER);
            }
            return ok(r, map("startingPrice", dbl(o, "startingPrice"), "exceedMiles", lng(o, "exceedMiles"),
                    "exceededMoney", dbl(o, "exceededMoney"), "waitingMoney", dbl(o, "waitingMoney"), "money", dbl(o, "money")));
        });

        b.route("/taxiApp/RpUserRedPacket/payPageMessage", r -> {
            Map<String, Object> o = find(taxis, r.get("orderId", ""));
            if (o == null) {
                return fail(r, -1, NO_ORDER);
            }
            // the order's user's red packets (data file "redPackets") that this fare reaches
            List<Map<String, Object>> packets = new ArrayList<>();
            for (Map<String, Object> p : st.list("redPackets")) {
                if (str(p, "userId").equals(str(o, "userId")) && dbl(p, "useConditionMoney") <= dbl(o, "money")) {
                    packets.add(p);
                }
            }
            return ok(r, map("money", dbl(o, "money"), "redPacket", packets));
        });

        b.route("/taxiApp/RpUserRedPacket/ddPayPageMessage", r -> {
            Map<String, Object> o = find(dds, r.get("orderId", ""));
            return o == null ? fail(r, -1, NO_ORDER) : ok(r, map("money", dbl(o, "money")));
        });

        b.route("/taxiApp/TxOrderController/getPayCouponList", r -> {
            Map<String, Object> o = find(taxis, r.get("orderId", ""));
            return o == null ? fail(r, -1, NO_ORDER)
                    : ok(r, payCoupons(st, r, "taxi", dbl(o, "money")));
        });

        b.route("/taxiApp/TxOrderDd/getPayCouponList", r -> {
            Map<String, Object> o = find(dds, r.get("orderId", ""));
            return o == null ? fail(r, -1, NO_ORDER)
                    : ok(r, payCoupons(st, r, "designated", dbl(o, "money")));
        });

        // ---- designated driver ----

        b.route("/taxiApp/TxOrderDd/getCharges", r -> {
            double miles = State.parse(r.get("miles"), 1);
            return ok(r, fare(st, "designated", miles, 0).get("money"));
        });

        b.route("/taxiApp/TxOrderDd/addOrderDd", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -6, Account.NOT_LOGGED_IN);
            }
            if (unfinished(st, u) != null) {
                return fail(r, -1, "\u60a8\u6709\u672a\u5b8c\u6210\u7684\u8ba2\u5355");
            }
            Map<String, Object> o = new LinkedHashMap<>();
            long id = st.nextId();
            o.put("id", id);
            o.put("dDOrderId", id);
            o.put("orderNo", "DD" + State.fmt(State.now(), "yyyyMMdd") + id);
            o.put("userId", str(u, "id"));
            o.put("userPhone", str(u, "phone"));
            o.put("userName", r.get("userName", str(u, "username")));
            o.put("adcode", r.get("adcode", ""));
            o.put("expectPrice", State.parse(r.get("expectPrice"), 0));
            for (String k : new String[]{"orderStartLat", "orderStartLng", "orderEndLat", "orderEndLng"}) {
                o.put(k, State.parse(r.get(k), 0));
            }
            o.put("orderStartAddressName", r.get("orderStartAddressName", ""));
            o.put("orderEndAddressName", r.get("orderEndAddressName", ""));
            o.put("orderStatus", 0);
            o.put("createTime", State.now());
            blankDriver(o);
            o.put("money", 0.0);
            o.put("cancelOrderType", "");
            o.put("cancelReason", "");
            o.put("trackId", "");
            o.put("terminalId", "");
            o.put("isAppraisal", 0);
            dds.add(o);
            return ok(r, pub(o));
        });

        b.route("/taxiApp/TxOrderDd/sendRepeatedly", r -> {
            Map<String, Object> o = find(dds, r.get("orderId", ""));
            if (o == null || lng(o, "orderStatus") != 0) {
                return fail(r, -1, "\u8ba2\u5355\u5df2\u88ab\u63a5\u5355\u6216\u5df2\u53d6\u6d88");
            }
            o.put("createTime", State.now());
            return ok(r, map("orderStatus", "0", "createTime", o.get("createTime"), "id", o.get("id")));
        });

        b.route("/taxiApp/TxOrderDd/updateDdOrderStatus", r -> {
            Map<String, Object> o = find(dds, r.get("orderId", ""));
            Map<String, Object> u = Account.me(st, r);
            if (o == null || u == null || !str(o, "userId").equals(str(u, "id"))) {
                return fail(r, -1, NO_ORDER);
            }
            long s = lng(o, "orderStatus");
            if ("9".equals(r.get("type"))) {
                if (s == 9) {
                    return ok(r, map("code", -3, "needToPay", 0, "cancelReason", o.get("cancelReason")));
                }
                if (s >= 3 && s != 6) {
                    return fail(r, -2, "\u670d\u52a1\u5df2\u5f00\u59cb\uff0c\u65e0\u6cd5\u53d6\u6d88");
                }
                o.put("cancelOrderType", r.get("cancelOrderType", "0"));
                o.put("cancelReason", r.get("cancelReason", ""));
                if (s == 2 || s == 6) {
                    // The driver already waits at the start: cancelling costs the data file's fee.
                    double fee = dbl(fares(st, "designated"), "cancelFee");
                    o.put("money", fee);
                    o.put("orderStatus", 6);
                    return ok(r, map("code", 1, "needToPay", 1, "countMoney", fee, "cancelReason", o.get("cancelReason")));
                }
                o.put("orderStatus", 9);
                return ok(r, map("code", 1, "needToPay", 0, "cancelReason", o.get("cancelReason")));
            }
            if ("5".equals(r.get("type"))) {
                return Wallet.payRide(st, r, u, o, "designated", r.get("payType", ""), r.get("couponUserId"));
            }
            return fail(r, -2, "\u672a\u77e5\u64cd\u4f5c");
        });

        b.route("/taxiApp/TxOrderDd/findDdOrderListByUserId", r -> history(st, r, dds));

        b.route("/taxiApp/TxOrderDd/getOneOrderDd", r -> {
            Map<String, Object> o = find(dds, r.get("orderId", ""));
            return o == null ? fail(r, -1, NO_ORDER) : ok(r, pub(o));
        });
    }

    /** Called when a ride's payment settles: taxi 5 -> 3, designated 4 -> 5 and 6 (cancel fee) -> 9. */
    static void paid(Map<String, Object> o, String kind, String payType) {
        o.put("payType", payType);
        if ("taxi".equals(kind)) {
            o.put("orderStatus", 3);
        } else {
            o.put("orderStatus", lng(o, "orderStatus") == 6 ? 9 : 5);
        }
    }

    /**
     * The runner moves a taxi or designated-driver order on, as its driver would, and gets back the
     * push the app's receiver hands on (extras as a JSON string in "extras"). Fields: status, and
     * optionally lat/lng (driver position), miles or money (fare), msg, cancelOrderType, cancelReason.
     */
    static Map<String, Object> advance(State st, Req r, String id, int status) {
        Map<String, Object> o = find(st.list("taxiOrders"), id);
        boolean dd = false;
        if (o == null) {
            o = find(st.list("ddOrders"), id);
            dd = o != null;
        }
        if (o == null) {
            return null;
        }
        double uLat = State.parse(str(o, dd ? "orderStartLat" : "userLat"), 0);
        double uLng = State.parse(str(o, dd ? "orderStartLng" : "userLng"), 0);
        double eLat = dd ? dbl(o, "orderEndLat") : uLat + 0.03;
        double eLng = dd ? dbl(o, "orderEndLng") : uLng + 0.03;
        if (status == 1 && str(o, "driverPhone").isEmpty()) {
            assign(st, o, uLat, uLng);
            o.put("acceptOrderTime", State.now());
        }
        String msg;
        if (r.get("lat") != null && r.get("lng") != null) {
            move(o, r.dbl("lat", 0), r.dbl("lng", 0));
        }
        if (!dd) {
            switch (status) {
                case 1: msg = "\u53f8\u673a\u5df2\u63a5\u5355\uff0c\u6b63\u5728\u8d76\u6765"; break;
                case 7: msg = "\u53f8\u673a\u5df2\u5230\u8fbe\u4e0a\u8f66\u70b9"; move(o, uLat, uLng); break;
                case 2: msg = "\u60a8\u5df2\u4e0a\u8f66"; move(o, (uLat + eLat) / 2, (uLng + eLng) / 2); break;
                case 5: msg = "\u884c\u7a0b\u5df2\u7ed3\u675f\uff0c\u8bf7\u652f\u4ed8\u8f66\u8d39"; move(o, eLat, eLng); setFare(st, r, o, "taxi", uLat, uLng, eLat, eLng); break;
                case 3: msg = "\u8ba2\u5355\u5df2\u5b8c\u6210"; break;
                case 4: msg = "\u53f8\u673a\u53d6\u6d88\u4e86\u8ba2\u5355"; o.put("cancelOrderType", r.get("cancelOrderType", "0")); break;
                case 8: msg = "\u6682\u65e0\u53f8\u673a\u63a5\u5355\uff0c\u8ba2\u5355\u5df2\u8d85\u65f6"; break;
                default: msg = "\u8ba2\u5355\u72b6\u6001\u5df2\u66f4\u65b0";
            }
        } else {
            switch (status) {
                case 0: msg = "\u6682\u65e0\u53f8\u673a\u63a5\u5355\uff0c\u662f\u5426\u91cd\u65b0\u547c\u53eb\uff1f"; break;
                case 1: msg = "\u53f8\u673a\u5df2\u63a5\u5355"; break;
                case 2: msg = "\u53f8\u673a\u5df2\u5230\u8fbe"; move(o, uLat, uLng); break;
                case 3: msg = "\u670d\u52a1\u5df2\u5f00\u59cb"; move(o, (uLat + eLat) / 2, (uLng + eLng) / 2); break;
                case 4: msg = "\u670d\u52a1\u5df2\u7ed3\u675f\uff0c\u8bf7\u652f\u4ed8"; move(o, eLat, eLng); setFare(st, r, o, "designated", uLat, uLng, eLat, eLng); break;
                case 5: msg = "\u652f\u4ed8\u5b8c\u6210"; break;
                case 9: msg = "\u8ba2\u5355\u5df2\u53d6\u6d88"; o.put("cancelOrderType", r.get("cancelOrderType", "1")); o.put("cancelReason", r.get("cancelReason", "\u53f8\u673a\u53d6\u6d88")); break;
                default: msg = "\u8ba2\u5355\u72b6\u6001\u5df2\u66f4\u65b0";
            }
        }
        o.put("orderStatus", status);
        msg = r.get("msg", msg);
        Map<String, Object> extras = map("orderType", dd ? "2" : "1", "orderStatus", String.valueOf(status), "msg", msg,
                "message", msg, "orderId", str(o, "id"), "order", Json.write(pub(o)));
        if (dd && status == 4) {
            extras.put("countMoney", String.valueOf(dbl(o, "money")));
        }
        return st.push(st.userById(str(o, "userId")), dd ? "\u4ee3\u9a7e\u8ba2\u5355" : "\u51fa\u79df\u8f66\u8ba2\u5355", extras);
    }

    private static void setFare(State st, Req r, Map<String, Object> o, String kind, double aLat, double aLng, double bLat, double bLng) {
        double miles = r.get("miles") != null ? r.dbl("miles", 0) : State.round1(State.km(aLat, aLng, bLat, bLng));
        Map<String, Object> f = fare(st, kind, miles, r.dbl("waitingMoney", 0));
        if (r.get("money") != null) {
            f.put("money", State.money(r.dbl("money", 0)));
        } else if ("designated".equals(kind) && dbl(o, "expectPrice") > 0 && r.get("miles") == null) {
            f.put("money", dbl(o, "expectPrice"));
        }
        o.putAll(f);
    }
}
