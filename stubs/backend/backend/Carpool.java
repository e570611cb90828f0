// Backend stand-in (stubs/backend): carpools. A rider's order (sub order) rides in a trip (main
// order) that the first rider starts and others join; confirm makes a priced pre-order, pay and
// callBack turn it into a sub order. Drivers from the data file take trips when the runner
// advances them (/_host/order/advance), which also builds the orderType 10 push extras.
package backend;

import backend.Backend.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.fail;
import static backend.Backend.map;
import static backend.Backend.ok;
import static backend.State.dbl;
import static backend.State.lng;
import static backend.State.round1;
import static backend.State.str;

/**
 * Registers the carpool routes over three State lists: trips (carpoolMains), rider orders
 * (carpoolSubs) and priced pre-orders (carpoolPre). confirm, joinCheck and preReplace call newPre,
 * which prices a pre-order from the region's perKm rate. pay creates a Wallet pay order, and
 * callBack settles it and calls place, which starts or joins a trip or moves a replaced order, and
 * marks the trip full once no seats remain. advance moves a whole trip or one rider through the
 * driver statuses: it assigns a driver at status 2, ends orders with refunds at 14 to 16, and
 * returns one push per rider.
 */
@SuppressWarnings("unchecked")
final class Carpool {

    private Carpool() {
    }

    /** Sub order statuses: 0 pooling, 1 pooled, 2 accepted, 3-10 trip, 11/12 done, 14 missed, 15 cancelled, 16 timed out. */
    static boolean active(Map<String, Object> sub) {
        long s = lng(sub, "subOrderStatus");
        return s != 14 && s != 15 && s != 16;
    }

    static boolean open(Map<String, Object> sub) {
        return active(sub) && lng(sub, "subOrderStatus") != 11 && lng(sub, "subOrderStatus") != 12;
    }

    static Map<String, Object> sub(State st, String id) {
        return Rides.find(st.list("carpoolSubs"), id);
    }

    static Map<String, Object> main(State st, String id) {
        return Rides.find(st.list("carpoolMains"), id);
    }

    static Map<String, Object> pre(State st, String id) {
        return Rides.find(st.list("carpoolPre"), id);
    }

    static List<Map<String, Object>> subsOf(State st, Map<String, Object> main) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : st.list("carpoolSubs")) {
            if (str(s, "mainOrderId").equals(str(main, "id"))) {
                out.add(s);
            }
        }
        return out;
    }

    static int need(State st, Map<String, Object> main) {
        long taken = 0;
        for (Map<String, Object> s : subsOf(st, main)) {
            taken += active(s) ? lng(s, "peopleNum") : 0;
        }
        return (int) Math.max(0, lng(main, "maxPeopleNum") - taken);
    }

    /** The region (data file carpoolRegions) that serves an adcode, by adcode prefix, or by regionId. */
    static Map<String, Object> region(State st, String adcodeOrId) {
        if (adcodeOrId == null) {
            return null;
        }
        for (Map<String, Object> g : st.list("carpoolRegions")) {
            if (str(g, "regionId").equals(adcodeOrId)) {
                return g;
            }
            for (Object p : (List<Object>) g.getOrDefault("adcodes", new ArrayList<>())) {
                if (adcodeOrId.startsWith(String.valueOf(p))) {
                    return g;
                }
            }
        }
        return null;
    }

    /** Seat price: the region's perKm for the car size, times km, times people; at least minMoney. */
    static double price(Map<String, Object> g, int seats, int people, double metres) {
        Map<String, Object> per = (Map<String, Object>) (g == null ? map() : g.getOrDefault("perKm", map()));
        double v = dbl(per, String.valueOf(seats)) * metres / 1000.0 * people;
        return State.money(Math.max(v, dbl(g, "minMoney") * people));
    }

    private static String day(long t) {
        return State.fmt(t, "MM\u6708dd\u65e5");
    }

    private static String hm(long t) {
        return State.fmt(t, "HH:mm");
    }

    /** Whether a trip's time window meets [from, to]; an unset end (0) always does. */
    private static boolean overlaps(Map<String, Object> m, long from, long to) {
        return from == 0 || to == 0 || (lng(m, "startTime") <= to && lng(m, "endTime") >= from);
    }

    /** A priced pre-order as the confirm screens read it. */
    private static Map<String, Object> preView(Map<String, Object> pre) {
        return map("amount", Wallet.fmt2(dbl(pre, "amount")), "peopleNum", str(pre, "peopleNum"),
                "carPeopleType", str(pre, "orderMaxPeopleNum"), "mileage", String.valueOf(round1(lng(pre, "mileage") / 1000.0)),
                "preOrderId", str(pre, "id"), "cost", Wallet.fmt2(dbl(pre, "amount")), "fareProportion", 100);
    }

    /** A trip as the same-journey lists read it, with distances (km) from the asking rider. */
    static Map<String, Object> journey(State st, Map<String, Object> m, double lat, double lng, double eLat, double eLng) {
        List<Object> names = new ArrayList<>();
        List<Object> heads = new ArrayList<>();
        for (Map<String, Object> s : subsOf(st, m)) {
            if (active(s)) {
                Map<String, Object> u = st.userById(str(s, "userId"));
                names.add(str(u, "username"));
                heads.add(str(u, "imageUrl"));
            }
        }
        long a = lng(m, "startTime");
        long z = lng(m, "endTime");
        return map("mainOrderId", str(m, "id"), "startAddr", m.get("startAddr"), "endAddr", m.get("endAddr"),
                "startDay", day(a), "startTime", hm(a), "endTime", hm(z), "startDateTime", State.fmt(a), "endDateTime", State.fmt(z),
                "maxPeopleNum", lng(m, "maxPeopleNum"), "needPeopleNum", need(st, m), "mainOrderStatus", lng(m, "status"),
                "distance", round1(State.km(lat, lng, dbl(m, "startLat"), dbl(m, "startLng"))),
                "endDistance", round1(State.km(eLat, eLng, dbl(m, "endLat"), dbl(m, "endLng"))),
                "startLat", dbl(m, "startLat"), "startLng", dbl(m, "startLng"), "endLat", dbl(m, "endLat"), "endLng", dbl(m, "endLng"),
                "userNames", names, "userHeadImgs", heads);
    }

    /** A sub order with its trip and driver, as the order screens read it. */
    static Map<String, Object> detail(State st, Map<String, Object> s) {
        Map<String, Object> m = main(st, str(s, "mainOrderId"));
        Map<String, Object> d = st.driver(str(m, "driverUserId"));
        Map<String, Object> v = new LinkedHashMap<>(Rides.pub(s));
        long a = lng(s, "startTime");
        long z = lng(s, "endTime");
        int sort = 0;
        int received = 0;
        for (Map<String, Object> o : m == null ? new ArrayList<Map<String, Object>>() : subsOf(st, m)) {
            if (active(o)) {
                sort += lng(o, "id") <= lng(s, "id") ? 1 : 0;
                received += lng(o, "subOrderStatus") >= 6 ? (int) lng(o, "peopleNum") : 0;
            }
        }
        v.put("subOrderId", str(s, "id"));
        v.put("startDay", day(a));
        v.put("startTime", hm(a));
        v.put("endTime", hm(z));
        v.put("startDateTime", State.fmt(a));
        v.put("endDateTime", State.fmt(z));
        v.put("maxPeopleNum", lng(m, "maxPeopleNum"));
        v.put("needPeopleNum", m == null ? 0 : need(st, m));
        v.put("mainOrderStatus", lng(m, "status"));
        v.put("startAddr", str(m, "startAddr"));
        v.put("endAddr", str(m, "endAddr"));
        v.put("receivedPeopleNum", received);
        v.put("tripSort", String.valueOf(Math.max(sort, 1)));
        v.put("arrivalTime", hm(State.now() + 10 * 60000L));
        v.put("driverContactMan", str(d, "name"));
        v.put("driverContactPhone", str(d, "phone"));
        v.put("driverUserId", str(d, "userId"));
        v.put("driverHeadImg", str(d, "headImg"));
        v.put("carNo", str(d, "carNo"));
        v.put("drivingAge", str(d, "drivingAge"));
        v.put("carAge", str(d, "carAge"));
        v.put("businessAreaName", str(region(st, str(s, "startAdcode")), "name"));
        v.put("companyId", str(d, "companyId"));
        v.put("mileage", round1(lng(s, "mileage") / 1000.0));
        v.put("sleepTime", Math.max(0, lng(s, "_waitUntil") - State.now()));
        return v;
    }

    /** Sets a sub order's status and keeps its timeline. */
    static void status(Map<String, Object> s, int status, String text) {
        s.put("subOrderStatus", status);
        ((List<Object>) s.computeIfAbsent("_timeline", k -> new ArrayList<>())).add(map("status", text, "time", State.fmt(State.now())));
    }

    static Map<String, Object> push(State st, Map<String, Object> s, String msg, Map<String, Object> more) {
        Map<String, Object> extras = map("orderType", "10", "orderStatus", str(s, "subOrderStatus"), "subOrderId", str(s, "id"),
                "mainOrderId", str(s, "mainOrderId"), "msg", msg);
        Map<String, Object> m = main(st, str(s, "mainOrderId"));
        extras.put("needPeopleNum", String.valueOf(m == null ? 0 : need(st, m)));
        extras.putAll(more);
        return st.push(st.userById(str(s, "userId")), "\u62fc\u8f66\u8ba2\u5355", extras);
    }

    /** Ends a sub order (14 missed, 15 cancelled, 16 timed out), refunding what was paid less the deduction. */
    static double cancel(State st, Map<String, Object> s, int status, String reason, double deduction) {
        status(s, status, TEXT[status]);
        s.put("cancelReason", reason);
        s.put("cancelTime", State.fmt(State.now()));
        double refund = refund(st, st.userById(str(s, "userId")), st.pays.get(str(s, "_payId")), deduction);
        s.put("refundMoney", Wallet.fmt2(refund));
        s.put("_refundTime", State.fmt(State.now()));
        Map<String, Object> m = main(st, str(s, "mainOrderId"));
        if (m != null) {
            boolean any = false;
            for (Map<String, Object> o : subsOf(st, m)) {
                any |= active(o);
            }
            if (!any) {
                m.put("status", 5);
            } else if (lng(m, "status") == 1 && need(st, m) > 0) {
                m.put("status", 0);
            }
        }
        return refund;
    }

    /** Pays a seat's pay order back to the user less the deduction (to the balance when paid from it); returns the refund. */
    private static double refund(State st, Map<String, Object> u, Wallet.Pay p, double deduction) {
        double refund = p == null || !p.paid ? 0 : State.money(Math.max(0, p.due() - deduction));
        if (refund > 0) {
            if ("balance".equals(p.method)) {
                u.put("balance", State.money(dbl(u, "balance") + refund));
            }
            Wallet.record(st, u, "\u62fc\u8f66\u9000\u6b3e", refund, "1", p.amount, p.discount, new ArrayList<>());
        }
        return refund;
    }

    static double deduction(State st, Map<String, Object> s) {
        return lng(s, "subOrderStatus") >= 2 ? dbl(st.obj("fares"), "carpoolCancelDeduction") : 0;
    }

    static void register(Backend b) {
        State st = b.st;
        List<Map<String, Object>> mains = st.list("carpoolMains");
        List<Map<String, Object>> subs = st.list("carpoolSubs");
        List<Map<String, Object>> pres = st.list("carpoolPre");

        b.route("/userCarpool/operate/findByRegionIdV2", r -> {
            Map<String, Object> g = region(st, r.get("startAdcode"));
            Map<String, Object> g2 = region(st, r.get("endAdcode"));
            if (g == null || g != g2) {
                return fail(r, -1, "\u8be5\u7ebf\u8def\u6682\u672a\u5f00\u901a\u62fc\u8f66\u670d\u52a1");
            }
            return ok(r, map("regionId", str(g, "regionId"), "intervalTime", str(g, "intervalTime"),
                    "businessBeginHour", str(g, "businessBeginHour"), "businessBeginMinute", str(g, "businessBeginMinute"),
                    "businessEndHour", str(g, "businessEndHour"), "businessEndMinute", lng(g, "businessEndMinute"),
                    "appointmentDay", lng(g, "appointmentDay")));
        });

        b.route("/userCarpool/order/computeOrderMoneyByFixed", r -> {
            Map<String, Object> g = region(st, r.get("adcode"));
            double metres = State.parse(r.get("mileage"), 0);
            int n = (int) r.num("num", 1);
            if (g == null || metres <= 0) {
                return fail(r, -1, "\u65e0\u6cd5\u8ba1\u7b97\u8d39\u7528");
            }
            return ok(r, map("two", Wallet.fmt2(price(g, 2, n, metres)), "three", Wallet.fmt2(price(g, 3, n, metres)),
                    "four", Wallet.fmt2(price(g, 4, n, metres))));
        });

        b.route("/userCarpool/order/NearyByDriverNum", r -> {
            String city = r.get("startAdcode", "");
            city = city.length() >= 4 ? city.substring(0, 4) : city;
            double lat = r.dbl("startLat", 0);
            double lng = r.dbl("startLng", 0);
            Map<String, Object> near = null;
            int n = 0;
            for (Map<String, Object> d : st.drivers) {
                if (str(d, "adcode").startsWith(city)) {
                    n++;
                    if (near == null || State.km(lat, lng, dbl(d, "lat"), dbl(d, "lng")) < State.km(lat, lng, dbl(near, "lat"), dbl(near, "lng"))) {
                        near = d;
                    }
                }
            }
            return n == 0 ? fail(r, -1, "\u9644\u8fd1\u6682\u65e0\u53f8\u673a")
                    : ok(r, map("headImg", str(near, "headImg"), "nikeName", str(near, "name"), "driverNum", n));
        });

        Backend.Route sameJourney = r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            String start = r.get("startAdcode", "");
            String end = r.get("endAdcode", "");
            String addr = r.get("addr");
            long from = State.parseTime(r.get("startDate"));
            long to = State.parseTime(r.get("endDate"));
            int people = (int) r.num("peopleNum", 1);
            double lat = r.dbl("startLat", 0);
            double lng = r.dbl("startLng", 0);
            List<Map<String, Object>> hits = new ArrayList<>();
            for (Map<String, Object> m : mains) {
                Map<String, Object> g = region(st, str(m, "startAdcode"));
                boolean sameRoute = g != null && g == region(st, start) && region(st, str(m, "endAdcode")) == region(st, end);
                boolean mine = false;
                for (Map<String, Object> s : subsOf(st, m)) {
                    mine |= active(s) && str(s, "userId").equals(str(u, "id"));
                }
                boolean times = overlaps(m, from, to);
                boolean text = addr == null || str(m, "startAddr").contains(addr) || str(m, "endAddr").contains(addr);
                boolean proxy = !"1".equals(r.get("excludeIsProxy")) || lng(m, "isProxy") == 0;
                if (lng(m, "status") == 0 && sameRoute && !mine && times && text && proxy && need(st, m) >= people) {
                    hits.add(journey(st, m, lat, lng, r.dbl("endLat", 0), r.dbl("endLng", 0)));
                }
            }
            hits.sort((x, y) -> Double.compare(dbl(x, "distance"), dbl(y, "distance")));
            return ok(r, map("records", State.page(hits, r.num("pageNum", 1), r.num("pageSize", 20)), "total", hits.size()));
        };
        b.route("/userCarpool/order/getSameJourneyListV3", sameJourney);
        b.route("/userCarpool/order/getSameJourneyList", sameJourney);

        b.route("/userCarpool/order/getSameJourneyDetail", r -> {
            Map<String, Object> m = main(st, r.get("mainOrderId", ""));
            if (m == null) {
                return fail(r, -1, Rides.NO_ORDER);
            }
            double lat = r.dbl("startLat", 0);
            double lng = r.dbl("startLng", 0);
            double eLat = r.dbl("endLat", 0);
            double eLng = r.dbl("endLng", 0);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> s : subsOf(st, m)) {
                if (active(s)) {
                    Map<String, Object> j = journey(st, m, lat, lng, eLat, eLng);
                    j.put("startAddr", s.get("subStartAddressDetails"));
                    j.put("endAddr", s.get("subEndAddressDetails"));
                    j.put("startLat", dbl(s, "startLat"));
                    j.put("startLng", dbl(s, "startLng"));
                    j.put("endLat", dbl(s, "endLat"));
                    j.put("endLng", dbl(s, "endLng"));
                    j.put("distance", round1(State.km(lat, lng, dbl(s, "startLat"), dbl(s, "startLng"))));
                    j.put("endDistance", round1(State.km(eLat, eLng, dbl(s, "endLat"), dbl(s, "endLng"))));
                    out.add(j);
                }
            }
            return ok(r, out);
        });

        b.route("/userCarpool/order/findMainOrderStatus", r -> {
            Map<String, Object> m = main(st, r.get("mainOrderId", ""));
            return m == null ? fail(r, -1, Rides.NO_ORDER) : ok(r, str(m, "status"));
        });

        b.route("/userCarpool/order/canRemoteShare", r -> {
            Map<String, Object> m = main(st, r.get("mainOrderId", ""));
            return m == null ? fail(r, -1, Rides.NO_ORDER)
                    : ok(r, String.valueOf(State.km(r.dbl("lat", 0), r.dbl("lng", 0), dbl(m, "startLat"), dbl(m, "startLng")) <= 5));
        });

        b.route("/userCarpool/order/joinCheck", r -> {
            Map<String, Object> u = Account.me(st, r);
            Map<String, Object> m = main(st, r.get("joinMainOrderId", ""));
            if (u == null || m == null) {
                return fail(r, -1, Rides.NO_ORDER);
            }
            Map<String, Object> mySub = "1".equals(r.get("joinOrReplace")) ? sub(st, r.get("mySubOrderId", "")) : null;
            int people = mySub == null ? 1 : (int) lng(mySub, "peopleNum");
            long from = mySub == null ? State.parseTime(r.get("myStartTime")) : lng(mySub, "startTime");
            long to = mySub == null ? State.parseTime(r.get("myEndTime")) : lng(mySub, "endTime");
            boolean overlap = overlaps(m, from, to);
            boolean fits = need(st, m) >= people && lng(m, "status") == 0;
            Map<String, Object> data = map("mainStatus", str(m, "status"), "isWarnFrame", !overlap || !fits, "canNext", fits,
                    "warnFrameTitle", fits ? "\u51fa\u53d1\u65f6\u95f4\u4e0d\u4e00\u81f4" : "\u8be5\u62fc\u5355\u5ea7\u4f4d\u4e0d\u8db3",
                    "warnFrameContent", fits ? "\u8be5\u62fc\u5355\u7684\u51fa\u53d1\u65f6\u95f4\u4e3a" + State.fmt(lng(m, "startTime"), "HH:mm")
                            + "-" + State.fmt(lng(m, "endTime"), "HH:mm") + "\uff0c\u662f\u5426\u7ee7\u7eed\u52a0\u5165\uff1f" : "\u8bf7\u9009\u62e9\u5176\u4ed6\u62fc\u5355");
            if (mySub != null && fits) {
                // Replacing a waiting order with this trip: a new pre-order, free when the price stays.
                Map<String, Object> pre = newPre(st, u, mySub, m);
                pre.put("_replaceSubId", str(mySub, "id"));
                Wallet.Pay paid = st.pays.get(str(mySub, "_payId"));
                boolean free = paid != null && paid.paid && paid.due() >= dbl(pre, "amount");
                pre.put("_noPayment", free);
                // A replace is always confirmed first: the rider leaves the old trip.
                data.put("isWarnFrame", true);
                data.put("warnFrameTitle", "\u66f4\u6362\u62fc\u56e2");
                data.put("warnFrameContent", "\u66f4\u6362\u540e\u5c06\u9000\u51fa\u539f\u62fc\u5355\uff0c\u662f\u5426\u7ee7\u7eed\uff1f");
                data.put("preOrderId", str(pre, "id"));
                data.put("isNoPayment", free);
                data.put("payOrderId", free ? String.valueOf(paid.id) : "");
                data.put("amount", Wallet.fmt2(dbl(pre, "amount")));
                data.put("peopleNum", str(pre, "peopleNum"));
                data.put("mileage", String.valueOf(round1(lng(pre, "mileage") / 1000.0)));
                data.put("carPeopleType", lng(pre, "orderMaxPeopleNum"));
            }
            return ok(r, data);
        });

        b.route("/userCarpool/order/confirm", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            boolean proxy = "1".equals(r.get("isProxy"));
            if (proxy && (r.get("riderPhone") == null || !r.get("riderPhone").matches("1\\d{10}"))) {
                return fail(r, -1, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u4e58\u8f66\u4eba\u624b\u673a\u53f7");
            }
            for (Map<String, Object> s : subs) {
                if (str(s, "userId").equals(str(u, "id")) && open(s) && str(s, "isProxyOrder").equals(proxy ? "1" : "0")) {
                    return fail(r, -1, "\u60a8\u6709\u8fdb\u884c\u4e2d\u7684\u62fc\u8f66\u8ba2\u5355");
                }
            }
            Map<String, Object> join = "1".equals(r.get("prepareOrderType")) ? main(st, r.get("joinOrderId", "")) : null;
            if ("1".equals(r.get("prepareOrderType")) && (join == null || need(st, join) < r.num("peopleNum", 1))) {
                return fail(r, -1, "\u8be5\u62fc\u5355\u5ea7\u4f4d\u4e0d\u8db3");
            }
            Map<String, Object> src = map("startAdcode", r.get("startAdcode", ""), "startAdcodeName", r.get("startAdcodeName", ""),
                    "subStartAddressDetails", r.get("startAddressDetails", ""), "startLat", r.dbl("startLat", 0), "startLng", r.dbl("startLng", 0),
                    "endAdcode", r.get("endAdcode", ""), "endAdcodeName", r.get("endAdcodeName", ""),
                    "subEndAddressDetails", r.get("endAddressDetails", ""), "endLat", r.dbl("endLat", 0), "endLng", r.dbl("endLng", 0),
                    "startTime", State.parseTime(r.get("startLeaveTime")), "endTime", State.parseTime(r.get("endLeaveTime")),
                    "peopleNum", r.num("peopleNum", 1), "mileage", r.num("mileage", 0), "isProxyOrder", proxy ? 1 : 0,
                    "riderPhone", r.get("riderPhone", ""), "orderMaxPeopleNum", r.num("orderMaxPeopleNum", 4),
                    "exceptionCase", r.get("exceptionCase", ""));
            if (lng(src, "startTime") == 0) {
                src.put("startTime", State.now());
                src.put("endTime", State.now() + 30 * 60000L);
            }
            return ok(r, preView(newPre(st, u, src, join)));
        });

        b.route("/userCarpool/order/preReplace", r -> {
            Map<String, Object> u = Account.me(st, r);
            Map<String, Object> m = main(st, r.get("orderId", ""));
            Map<String, Object> mySub = sub(st, r.get("replaceId", ""));
            if (u == null || m == null || mySub == null) {
                return fail(r, -1, Rides.NO_ORDER);
            }
            Map<String, Object> pre = newPre(st, u, mySub, m);
            pre.put("_replaceSubId", str(mySub, "id"));
            return ok(r, preView(pre));
        });

        b.route("/userCarpool/order/pay", r -> {
            Map<String, Object> u = Account.me(st, r);
            Map<String, Object> pre = pre(st, r.get("orderId", ""));
            if (u == null || pre == null || !str(pre, "userId").equals(str(u, "id"))) {
                return fail(r, -1, Rides.NO_ORDER);
            }
            if (Boolean.TRUE.equals(pre.get("_done"))) {
                return fail(r, -1, "\u8ba2\u5355\u5df2\u652f\u4ed8");
            }
            String method = Wallet.method(r.get("payTypeStr", ""), false);
            if (method.isEmpty()) {
                return fail(r, -1, "\u8bf7\u9009\u62e9\u652f\u4ed8\u65b9\u5f0f");
            }
            Wallet.Pay p = Wallet.newPay(st, u, "carpool", str(pre, "id"), dbl(pre, "amount"), method, "cpcoin",
                    r.get("couponUserId"), "\u62fc\u8f66\u8d39\u7528", null);
            pre.put("_payId", String.valueOf(p.id));
            Map<String, Object> dto = map("orderId", str(pre, "id"), "id", String.valueOf(p.id));
            if (p.due() <= 0) {
                Wallet.settle(st, p);
                return ok(r, map("isNeedPay", false, "payOrderDto", dto));
            }
            return ok(r, map("isNeedPay", true, "payOrderDto", dto, "body", Wallet.body(st, p)));
        });

        b.route("/userCarpool/order/callBack", r -> {
            Map<String, Object> u = Account.me(st, r);
            Map<String, Object> pre = pre(st, r.get("orderId", ""));
            if (u == null || pre == null || !str(pre, "userId").equals(str(u, "id"))) {
                return fail(r, -1, Rides.NO_ORDER);
            }
            if (Boolean.TRUE.equals(pre.get("_done"))) {
                return ok(r, map("mainOrderId", str(pre, "mainOrderId"), "subOrderId", str(pre, "subOrderId")));
            }
            boolean free = "true".equals(r.get("isNoPayment")) && Boolean.TRUE.equals(pre.get("_noPayment"));
            Wallet.Pay p = st.pays.get(r.get("payOrderId", str(pre, "_payId")));
            if (!free) {
                if (p == null || !p.ref.equals(str(pre, "id"))) {
                    return fail(r, -1, "\u8ba2\u5355\u672a\u652f\u4ed8");
                }
                if (!p.paid && "balance".equals(p.method)) {
                    return fail(r, -1, "\u8ba2\u5355\u672a\u652f\u4ed8");
                }
                // WeChat and Alipay payments are reported by the app once the pay SDK says paid.
                Wallet.settle(st, p);
            }
            return place(st, r, u, pre, free ? null : p);
        });

        b.route("/userCarpool/order/checkUnfinish", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            String proxy = "1".equals(r.get("isProxy")) ? "1" : "0";
            for (int k = subs.size() - 1; k >= 0; k--) {
                Map<String, Object> s = subs.get(k);
                if (str(s, "userId").equals(str(u, "id")) && open(s) && str(s, "isProxyOrder").equals(proxy)) {
                    Map<String, Object> m = main(st, str(s, "mainOrderId"));
                    return ok(r, map("id", str(s, "id"), "mainOrderId", str(s, "mainOrderId"), "subOrderStatus", str(s, "subOrderStatus"),
                            "startAddressDetails", s.get("subStartAddressDetails"), "startAdcodeName", s.get("startAdcodeName"),
                            "startAdcode", s.get("startAdcode"), "startLng", dbl(s, "startLng"), "startLat", dbl(s, "startLat"),
                            "endAddressDetails", s.get("subEndAddressDetails"), "endAdcodeName", s.get("endAdcodeName"),
                            "endAdcode", s.get("endAdcode"), "endLng", dbl(s, "endLng"), "endLat", dbl(s, "endLat"),
                            "mileage", lng(s, "mileage"), "departureTimeStart", State.fmt(lng(s, "startTime")),
                            "departureTimeEnd", State.fmt(lng(s, "endTime")), "peopleNum", lng(s, "peopleNum"),
                            "orderPeopleNum", lng(m, "maxPeopleNum"), "freePeopleNum", need(st, m), "orderMoney", dbl(s, "orderMoney")));
                }
            }
            return Backend.env(r, 0, "\u6682\u65e0\u8fdb\u884c\u4e2d\u7684\u8ba2\u5355", null);
        });

        b.route("/userCarpool/order/findOrderDetail", r -> {
            Map<String, Object> s = sub(st, r.get("subOrderId", ""));
            if (s == null) {
                return fail(r, -1, Rides.NO_ORDER);
            }
            return ok(r, detail(st, s));
        });

        b.route("/userCarpool/order/searchIsResponsibility", r -> {
            Map<String, Object> s = sub(st, r.get("subOrderId", ""));
            if (s == null) {
                return fail(r, -1, Rides.NO_ORDER);
            }
            Map<String, Object> m = main(st, str(s, "mainOrderId"));
            return ok(r, map("deduction", (long) deduction(st, s), "freePeopleNum", need(st, m), "subStatus", lng(s, "subOrderStatus")));
        });

        b.route("/userCarpool/order/cancelOrder", r -> {
            Map<String, Object> u = Account.me(st, r);
            Map<String, Object> s = sub(st, r.get("subOrderId", ""));
            if (u == null || s == null || !str(s, "userId").equals(str(u, "id"))) {
                return fail(r, -1, Rides.NO_ORDER);
            }
            if (!open(s) || lng(s, "subOrderStatus") >= 6) {
                return fail(r, -1, "\u5f53\u524d\u8ba2\u5355\u72b6\u6001\u4e0d\u53ef\u53d6\u6d88");
            }
            cancel(st, s, 15, r.get("reason", ""), deduction(st, s));
            return ok(r, "\u53d6\u6d88\u6210\u529f", null);
        });

        b.route("/userCarpool/trans/getRefundDetail", r -> {
            Map<String, Object> s = sub(st, r.get("subOrderId", ""));
            if (s == null || !s.containsKey("refundMoney")) {
                return fail(r, -1, "\u6682\u65e0\u9000\u6b3e\u4fe1\u606f");
            }
            return ok(r, map("payType", s.get("payWay"), "refundTime", s.get("_refundTime"), "refundReason", s.get("cancelReason"),
                    "refundMoney", s.get("refundMoney")));
        });

        b.route("/userCarpool/order/findRiders", r -> {
            Map<String, Object> m = main(st, r.get("mainOrderId", ""));
            if (m == null) {
                return fail(r, -1, Rides.NO_ORDER);
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> s : subsOf(st, m)) {
                if (active(s)) {
                    Map<String, Object> u = st.userById(str(s, "userId"));
                    out.add(map("userHeadImg", str(u, "imageUrl"), "userName", str(u, "username"),
                            "startAddr", s.get("subStartAddressDetails"), "endAddr", s.get("subEndAddressDetails"),
                            "exceptionalCase", str(s, "exceptionCase")));
                }
            }
            return ok(r, out);
        });

        b.route("/userCarpool/order/tripTime", r -> {
            Map<String, Object> s = sub(st, r.get("subOrderId", ""));
            return s == null ? fail(r, -1, Rides.NO_ORDER) : ok(r, map("startAddr", s.get("subStartAddressDetails"),
                    "endAddr", s.get("subEndAddressDetails"), "yuList", s.getOrDefault("_timeline", new ArrayList<>())));
        });

        b.route("/userCarpool/order/fareDetail", r -> {
            Map<String, Object> s = sub(st, r.get("subOrderId", ""));
            if (s == null) {
                return fail(r, -1, Rides.NO_ORDER);
            }
            Map<String, Object> m = main(st, str(s, "mainOrderId"));
            Map<String, Object> g = region(st, str(s, "startAdcode"));
            return ok(r, map("orderMaxPeopleNum", lng(m, "maxPeopleNum"), "peopleNum", lng(s, "peopleNum"),
                    "mileage", round1(lng(s, "mileage") / 1000.0), "payWay", s.get("payWay"), "orderMoney", dbl(s, "orderMoney"),
                    "orderAdcode", str(s, "startAdcode"), "companyId", str(g, "companyId")));
        });

        b.route("/userCarpool/order/findDriverAddress", r -> {
            Map<String, Object> m = main(st, r.get("mainOrderId", ""));
            if (m == null || !m.containsKey("_driverLat")) {
                return fail(r, -1, "\u6682\u65e0\u53f8\u673a\u4f4d\u7f6e");
            }
            return ok(r, map("lat", m.get("_driverLat"), "lng", m.get("_driverLng")));
        });

        b.route("/userCarpool/order/findTrack", r -> {
            Map<String, Object> m = main(st, r.get("mainOrderId", ""));
            Map<String, Object> s = sub(st, r.get("subOrderId", ""));
            if (m == null) {
                return fail(r, -1, Rides.NO_ORDER);
            }
            // Each point with the place name that the map labels: the rider's start and end at the ends.
            List<Object> out = new ArrayList<>();
            List<Map<String, Object>> track = (List<Map<String, Object>>) m.getOrDefault("_track", new ArrayList<>());
            for (int k = 0; k < track.size(); k++) {
                Map<String, Object> p = new LinkedHashMap<>(track.get(k));
                p.put("addressName", k == 0 ? str(s, "subStartAddressDetails") : k == track.size() - 1 ? str(s, "subEndAddressDetails") : "");
                out.add(p);
            }
            return ok(r, out);
        });

        b.route("/userCarpool/order/checkDistance", r -> ok(r, Math.round(State.km(r.dbl("oneLat", 0), r.dbl("oneLng", 0),
                r.dbl("twoLat", 0), r.dbl("twoLng", 0)) * 1000.0)));

        b.route("/userCarpool/order/userConfirmArriveEnd", r -> {
            Map<String, Object> s = sub(st, r.get("subOrderId", ""));
            if (s == null || lng(s, "subOrderStatus") < 6 || !open(s)) {
                return fail(r, -1, "\u5f53\u524d\u8ba2\u5355\u72b6\u6001\u4e0d\u53ef\u786e\u8ba4\u5230\u8fbe");
            }
            s.put("userEndAddr", r.get("userEndAddr", ""));
            status(s, 11, "\u5df2\u5230\u8fbe\u76ee\u7684\u5730");
            finished(st, s);
            return ok(r, "\u5df2\u786e\u8ba4\u5230\u8fbe", null);
        });

        b.route("/userCarpool/order/appraisal", r -> {
            Map<String, Object> s = sub(st, r.get("subOrderId", ""));
            if (s == null) {
                return fail(r, -1, Rides.NO_ORDER);
            }
            if (lng(s, "isAppraisal") == 1) {
                return fail(r, -1, "\u8be5\u8ba2\u5355\u5df2\u8bc4\u4ef7");
            }
            s.put("isAppraisal", 1);
            s.put("appraisal", r.get("appraisal", ""));
            Map<String, Object> d = Wallet.draw(st, str(s, "id"));
            if ("1".equals(r.get("isLottery")) && d != null) {
                d.put("isParticipate", 1);
            }
            return ok(r, "\u8bc4\u4ef7\u6210\u529f", null);
        });

        b.route("/userCarpool/order/complaint", r -> {
            Map<String, Object> s = sub(st, r.get("subOrderId", ""));
            if (s == null) {
                return fail(r, -1, Rides.NO_ORDER);
            }
            if ("1".equals(str(s, "isComplaint"))) {
                return fail(r, -1, "\u60a8\u5df2\u6295\u8bc9\u8fc7\u8be5\u8ba2\u5355");
            }
            s.put("isComplaint", "1");
            st.list("complaints").add(map("orderId", str(s, "id"), "orderType", "carpool", "type", r.get("type", ""),
                    "content", r.get("remark", ""), "time", State.fmt(State.now())));
            return ok(r, "\u6295\u8bc9\u6210\u529f", null);
        });

        b.route("/userCarpool/order/placeHistoryV2", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            Set<String> seen = new LinkedHashSet<>();
            List<Object> out = new ArrayList<>();
            for (int k = subs.size() - 1; k >= 0; k--) {
                Map<String, Object> s = subs.get(k);
                if (!str(s, "userId").equals(str(u, "id"))) {
                    continue;
                }
                for (String end : new String[]{"start", "end"}) {
                    String addr = str(s, "start".equals(end) ? "subStartAddressDetails" : "subEndAddressDetails");
                    if (seen.add(addr)) {
                        out.add(map("addressDetail", addr, "lat", str(s, end + "Lat"), "lng", str(s, end + "Lng"),
                                "adcode", str(s, end + "Adcode"), "adcodeName", str(s, end + "AdcodeName")));
                    }
                }
            }
            return ok(r, out);
        });

        b.route("/userCarpool/order/getMyCarpoolOrderList", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            String tab = r.get("status", "0");
            List<Object> out = new ArrayList<>();
            for (int k = subs.size() - 1; k >= 0; k--) {
                Map<String, Object> s = subs.get(k);
                long status = lng(s, "subOrderStatus");
                String in = status == 0 ? "0" : active(s) ? "1" : "2";
                if (str(s, "userId").equals(str(u, "id")) && in.equals(tab)) {
                    Map<String, Object> v = detail(st, s);
                    v.put("startAddr", s.get("subStartAddressDetails"));
                    v.put("endAddr", s.get("subEndAddressDetails"));
                    out.add(v);
                }
            }
            return ok(r, map("records", State.page(out, r.num("pageNum", 1), r.num("pageSize", 20)), "total", out.size()));
        });
    }

    /** A priced pre-order for a rider's trip (src holds the trip), joining main when given. */
    static Map<String, Object> newPre(State st, Map<String, Object> u, Map<String, Object> src, Map<String, Object> main) {
        Map<String, Object> pre = new LinkedHashMap<>();
        for (String k : new String[]{"startAdcode", "startAdcodeName", "subStartAddressDetails", "startLat", "startLng",
                "endAdcode", "endAdcodeName", "subEndAddressDetails", "endLat", "endLng", "startTime", "endTime", "peopleNum",
                "mileage", "isProxyOrder", "riderPhone", "orderMaxPeopleNum", "exceptionCase"}) {
            pre.put(k, src.get(k));
        }
        if (main != null) {
            pre.put("orderMaxPeopleNum", lng(main, "maxPeopleNum"));
            pre.put("_joinOrderId", str(main, "id"));
        }
        pre.put("id", st.nextId());
        pre.put("userId", str(u, "id"));
        pre.put("amount", price(region(st, str(pre, "startAdcode")), (int) lng(pre, "orderMaxPeopleNum"),
                (int) lng(pre, "peopleNum"), lng(pre, "mileage")));
        st.list("carpoolPre").add(pre);
        return pre;
    }

    /** Turns a paid pre-order into a sub order: a new trip, a joined one, or a replaced order moved. */
    private static Map<String, Object> place(State st, Req r, Map<String, Object> u, Map<String, Object> pre, Wallet.Pay p) {
        Map<String, Object> m = main(st, str(pre, "_joinOrderId"));
        if (m != null && (lng(m, "status") != 0 || need(st, m) < lng(pre, "peopleNum"))) {
            refund(st, u, p, 0);
            pre.put("_done", true);
            return fail(r, -1, "\u8be5\u62fc\u5355\u5ea7\u4f4d\u4e0d\u8db3\uff0c\u5df2\u9000\u6b3e");
        }
        Map<String, Object> s = sub(st, str(pre, "_replaceSubId"));
        if (s != null) {
            Map<String, Object> old = main(st, str(s, "mainOrderId"));
            s.put("mainOrderId", str(m, "id"));
            if (old != null && need(st, old) == lng(old, "maxPeopleNum")) {
                old.put("status", 5);
            }
            if (p != null) {
                // The new trip's payment replaces the old one, which goes back in full.
                refund(st, u, st.pays.get(str(s, "_payId")), 0);
                s.put("_payId", String.valueOf(p.id));
            }
        } else {
            if (m == null) {
                m = new LinkedHashMap<>();
                m.put("id", st.nextId());
                m.put("status", 0);
                m.put("maxPeopleNum", lng(pre, "orderMaxPeopleNum"));
                m.put("isProxy", lng(pre, "isProxyOrder"));
                for (String k : new String[]{"startAdcode", "endAdcode", "startLat", "startLng", "endLat", "endLng", "startTime", "endTime"}) {
                    m.put(k, pre.get(k));
                }
                m.put("startAddr", pre.get("subStartAddressDetails"));
                m.put("endAddr", pre.get("subEndAddressDetails"));
                st.list("carpoolMains").add(m);
            }
            s = new LinkedHashMap<>(pre);
            for (String k : new String[]{"id", "amount", "_joinOrderId", "_payId", "_noPayment", "_done"}) {
                s.remove(k);
            }
            s.put("id", st.nextId());
            s.put("mainOrderId", str(m, "id"));
            s.put("orderMoney", dbl(pre, "amount"));
            s.put("contactPhone", str(pre, "riderPhone").isEmpty() ? str(u, "phone") : str(pre, "riderPhone"));
            s.put("payWay", p == null ? "" : "ali".equals(p.method) ? "0" : "wx".equals(p.method) ? "1" : "2");
            s.put("_payId", p == null ? "" : String.valueOf(p.id));
            s.put("subCreateTime", State.fmt(State.now()));
            s.put("isComplaint", "0");
            s.put("isAppraisal", 0);
            s.put("sleepTime", 0);
            s.put("cancelReason", "");
            s.put("cancelTime", "");
            s.put("districtStartAdcode", str(pre, "startAdcode"));
            s.put("districtEndAdcode", str(pre, "endAdcode"));
            status(s, 0, "\u5df2\u4e0b\u5355\uff0c\u7b49\u5f85\u62fc\u5355");
            st.list("carpoolSubs").add(s);
        }
        pre.put("_done", true);
        pre.put("mainOrderId", str(m, "id"));
        pre.put("subOrderId", str(s, "id"));
        for (Map<String, Object> o : subsOf(st, m)) {
            if (o != s && active(o)) {
                push(st, o, "\u6709\u65b0\u4e58\u5ba2\u52a0\u5165\u62fc\u5355", map());
            }
        }
        if (need(st, m) == 0) {
            m.put("status", 1);
            for (Map<String, Object> o : subsOf(st, m)) {
                if (active(o)) {
                    status(o, 1, "\u62fc\u5355\u6210\u529f\uff0c\u7b49\u5f85\u53f8\u673a\u63a5\u5355");
                    push(st, o, "\u62fc\u5355\u6210\u529f\uff0c\u7b49\u5f85\u53f8\u673a\u63a5\u5355", map());
                }
            }
        }
        return ok(r, "\u4e0b\u5355\u6210\u529f", map("mainOrderId", str(m, "id"), "subOrderId", str(s, "id")));
    }

    private static void finished(State st, Map<String, Object> s) {
        Wallet.earnDraw(st, s);
        Map<String, Object> m = main(st, str(s, "mainOrderId"));
        boolean all = true;
        for (Map<String, Object> o : subsOf(st, m)) {
            all &= !open(o);
        }
        if (all && m != null) {
            m.put("status", 4);
        }
    }

    /** What each status tells the rider (push msg and timeline). */
    private static final String[] TEXT = {"\u7b49\u5f85\u62fc\u5355", "\u62fc\u5355\u6210\u529f\uff0c\u7b49\u5f85\u53f8\u673a\u63a5\u5355",
            "\u53f8\u673a\u5df2\u63a5\u5355", "\u53f8\u673a\u5df2\u51fa\u53d1\uff0c\u6b63\u5728\u63a5\u540c\u884c\u4e58\u5ba2",
            "\u53f8\u673a\u6b63\u5728\u524d\u5f80\u60a8\u7684\u4f4d\u7f6e", "\u53f8\u673a\u5df2\u5230\u8fbe\u60a8\u7684\u4f4d\u7f6e",
            "\u60a8\u5df2\u4e0a\u8f66", "\u60a8\u5df2\u4e0a\u8f66\uff0c\u6b63\u5728\u63a5\u540c\u884c\u4e58\u5ba2",
            "\u53f8\u673a\u6b63\u5728\u524d\u5f80\u76ee\u7684\u5730", "\u53f8\u673a\u6b63\u5728\u9001\u540c\u884c\u4e58\u5ba2",
            "\u53f8\u673a\u6b63\u5728\u524d\u5f80\u60a8\u7684\u76ee\u7684\u5730", "\u5df2\u5230\u8fbe\u76ee\u7684\u5730\uff0c\u884c\u7a0b\u7ed3\u675f",
            "\u884c\u7a0b\u5df2\u5b8c\u6210", "", "\u60a8\u5df2\u9519\u8fc7\u53d1\u8f66\u65f6\u95f4", "\u8ba2\u5355\u5df2\u53d6\u6d88",
            "\u8ba2\u5355\u5df2\u8d85\u65f6"};

    /**
     * The runner moves a carpool order on as its driver would: orderId is a sub order (only that
     * rider) or a trip (every rider in it). Optional: lat/lng (driver position), sleepTime (status 5,
     * seconds), msg, reason. Returns the pushes made, one per rider.
     */
    static List<Map<String, Object>> advance(State st, Req r, String id, int status) {
        Map<String, Object> one = sub(st, id);
        Map<String, Object> m = one != null ? main(st, str(one, "mainOrderId")) : main(st, id);
        if (m == null) {
            return null;
        }
        List<Map<String, Object>> riders = new ArrayList<>();
        for (Map<String, Object> s : subsOf(st, m)) {
            if ((one == null || s == one) && active(s)) {
                riders.add(s);
            }
        }
        if (status == 2 && str(m, "driverUserId").isEmpty()) {
            Map<String, Object> d = st.nextDriver();
            m.put("driverUserId", str(d, "userId"));
            Rides.move(m, d.containsKey("lat") ? dbl(d, "lat") : dbl(m, "startLat") + 0.01,
                    d.containsKey("lng") ? dbl(d, "lng") : dbl(m, "startLng") + 0.01);
        }
        if (r.get("lat") != null && r.get("lng") != null) {
            Rides.move(m, r.dbl("lat", 0), r.dbl("lng", 0));
        }
        String msg = r.get("msg", status >= 0 && status < TEXT.length ? TEXT[status] : "\u8ba2\u5355\u72b6\u6001\u5df2\u66f4\u65b0");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : riders) {
            Map<String, Object> more = map();
            if (status == 4 || status == 5) {
                Rides.move(m, dbl(s, "startLat"), dbl(s, "startLng"));
            } else if (status == 11 || status == 12) {
                Rides.move(m, dbl(s, "endLat"), dbl(s, "endLng"));
            }
            if (status >= 14 && status <= 16) {
                double back = cancel(st, s, status, r.get("reason", msg), status == 14 ? deduction(st, s) : 0);
                more.put("refundType", back > 0 ? "1" : "0");
                more.put("refund", String.valueOf(Math.round(back * 100)));
            } else {
                status(s, status, msg);
            }
            if (status == 5) {
                long sleep = r.num("sleepTime", 300);
                s.put("_waitUntil", State.now() + sleep * 1000);
                more.put("sleepTime", String.valueOf(sleep));
            }
            if (status == 11 || status == 12) {
                finished(st, s);
            }
            out.add(push(st, s, msg, more));
        }
        if (one == null || status <= 3) {
            m.put("status", status == 11 || status == 12 ? 4 : status == 15 || status == 16 ? 5 : status == 14 ? 6
                    : status >= 3 ? 3 : status);
        }
        return out;
    }
}
