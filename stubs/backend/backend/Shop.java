// Backend stand-in (stubs/backend): the native shop. Stores, goods and their types from the data
// file; per-user carts, shop orders (pay, pick up, refund, cancel, review), favourite stores,
// store reviews and reports, and the district shop coupons.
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
final class Shop {

    private Shop() {
    }

    static Map<String, Object> byId(State st, String list, String id) {
        return Rides.find(st.list(list), id);
    }

    private static double price(Map<String, Object> g) {
        return lng(g, "isDiscount") == 1 ? dbl(g, "discountPrice") : dbl(g, "price");
    }

    private static Map<String, Object> cartLine(State st, Map<String, Object> u, String goodsId) {
        for (Map<String, Object> c : st.list("carts")) {
            if (str(c, "userId").equals(str(u, "id")) && str(c, "commodity").equals(goodsId)) {
                return c;
            }
        }
        return null;
    }

    /** Empties the user's cart at one store. */
    private static void clearCart(State st, Map<String, Object> u, String shopId) {
        st.list("carts").removeIf(c -> str(c, "userId").equals(str(u, "id"))
                && str(byId(st, "goods", str(c, "commodity")), "storeId").equals(shopId));
    }

    /** A goods item with the user's quantity in the cart. */
    static Map<String, Object> goods(State st, Map<String, Object> u, Map<String, Object> g) {
        Map<String, Object> v = new LinkedHashMap<>(g);
        Map<String, Object> c = u == null ? null : cartLine(st, u, str(g, "id"));
        v.put("num", c == null ? 0 : lng(c, "num"));
        v.put("shopId", str(g, "storeId"));
        v.putIfAbsent("discountPrice", dbl(g, "price"));
        v.putIfAbsent("isDiscount", 0);
        return v;
    }

    static Map<String, Object> store(Map<String, Object> s, double lat, double lng) {
        Map<String, Object> v = new LinkedHashMap<>(s);
        v.put("distance", Math.round(State.km(lat, lng, dbl(s, "lat"), dbl(s, "lng")) * 100) / 100.0);
        return v;
    }

    /** The user's cart at one store: {shopCount, shopPriceCount, shoppingList}. */
    static Map<String, Object> cart(State st, Map<String, Object> u, String shopId) {
        List<Object> lines = new ArrayList<>();
        long count = 0;
        double total = 0;
        for (Map<String, Object> c : st.list("carts")) {
            Map<String, Object> g = byId(st, "goods", str(c, "commodity"));
            if (g == null || !str(c, "userId").equals(str(u, "id")) || !str(g, "storeId").equals(shopId)) {
                continue;
            }
            count += lng(c, "num");
            total += price(g) * lng(c, "num");
            lines.add(map("name", g.get("name"), "price", dbl(g, "price"), "commodity", str(g, "id"), "image", g.get("image"),
                    "num", lng(c, "num"), "isDiscount", lng(g, "isDiscount"), "shopId", shopId, "inventory", lng(g, "inventory"),
                    "unit", str(g, "unit"), "status", lng(g, "inventory") > 0 ? 0 : 1, "discountPrice", String.valueOf(dbl(g, "discountPrice")),
                    "createTime", str(c, "time")));
        }
        return map("shopCount", count, "shopPriceCount", State.money(total), "shoppingList", lines);
    }

    private static Map<String, Object> payData(State st, Map<String, Object> o, String payType) {
        Wallet.Pay p = st.pays.get(str(o, "_payId"));
        Map<String, Object> data = new LinkedHashMap<>();
        if ("1".equals(payType)) {
            p.method = "wx";
            data.putAll((Map<String, Object>) Wallet.body(st, p));
        } else {
            p.method = "ali";
            data.put("payMsg", Wallet.body(st, p));
        }
        data.put("orderNo", o.get("orderNo"));
        return data;
    }

    static void register(Backend b) {
        State st = b.st;
        List<Map<String, Object>> orders = st.list("shopOrders");

        b.route("/taxiApp/store/findStoreList", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> s : st.list("stores")) {
                out.add(store(s, r.dbl("lat", 0), r.dbl("lng", 0)));
            }
            out.sort((x, y) -> Double.compare(dbl(x, "distance"), dbl(y, "distance")));
            return ok(r, out);
        });

        b.route("/taxiApp/store/findClassifyList", r -> {
            Map<String, Object> s = byId(st, "stores", r.get("id", ""));
            if (s == null) {
                return fail(r, -1, "\u5e97\u94fa\u4e0d\u5b58\u5728");
            }
            Map<String, Object> u = Account.me(st, r);
            List<Object> types = new ArrayList<>();
            for (Map<String, Object> t : st.list("goodsTypes")) {
                if (str(t, "storeId").equals(str(s, "id"))) {
                    List<Object> content = new ArrayList<>();
                    for (Map<String, Object> g : st.list("goods")) {
                        if (str(g, "typeId").equals(str(t, "id"))) {
                            content.add(goods(st, u, g));
                        }
                    }
                    types.add(map("id", lng(t, "id"), "typeName", t.get("typeName"), "typeCount", content.size(), "content", content));
                }
            }
            return ok(r, map("Shop", s, "commType", types));
        });

        b.route("/taxiApp/store/getCommodityList", r -> {
            Map<String, Object> u = Account.me(st, r);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : st.list("goods")) {
                if (str(g, "storeId").equals(r.get("id", "")) && str(g, "typeId").equals(r.get("classify", ""))) {
                    out.add(goods(st, u, g));
                }
            }
            return ok(r, out);
        });

        b.route("/taxiApp/Commodity/findOneById", r -> {
            Map<String, Object> g = byId(st, "goods", r.get("id", ""));
            return g == null ? fail(r, -1, "\u5546\u54c1\u4e0d\u5b58\u5728") : ok(r, goods(st, Account.me(st, r), g));
        });

        b.route("/taxiApp/Commodity/selectShopCommList", r -> {
            String name = r.get("name", "");
            double within = r.dbl("distance", 0);
            List<Map<String, Object>> out = new ArrayList<>();
            Map<String, Object> u = Account.me(st, r);
            for (Map<String, Object> s : st.list("stores")) {
                Map<String, Object> v = store(s, r.dbl("lat", 0), r.dbl("lng", 0));
                List<Object> hits = new ArrayList<>();
                for (Map<String, Object> g : st.list("goods")) {
                    if (str(g, "storeId").equals(str(s, "id")) && str(g, "name").contains(name)) {
                        hits.add(goods(st, u, g));
                    }
                }
                if (!hits.isEmpty() && (within <= 0 || dbl(v, "distance") <= within)) {
                    out.add(map("store", s, "distance", v.get("distance"), "commList", hits));
                }
            }
            // by rating: sortType 0 from high to low, 1 from low to high
            int order = "1".equals(r.get("sortType")) ? 1 : -1;
            out.sort((x, y) -> order * Double.compare(dbl((Map<String, Object>) x.get("store"), "giveMark"),
                    dbl((Map<String, Object>) y.get("store"), "giveMark")));
            return ok(r, out);
        });

        b.route("/taxiApp/Commodity/checkCommList", r -> {
            for (String id : r.get("commIdList", "").split(",")) {
                Map<String, Object> g = byId(st, "goods", id.trim());
                if (!id.trim().isEmpty() && (g == null || lng(g, "inventory") <= 0)) {
                    return fail(r, -1, (g == null ? "\u5546\u54c1" : str(g, "name")) + "\u5df2\u552e\u7f44");
                }
            }
            return ok(r, null);
        });

        // ---- cart ----

        b.route("/taxiApp/Shopping/findShoppingDetail", r -> {
            Map<String, Object> u = Account.me(st, r);
            return u == null ? fail(r, -5, Account.NOT_LOGGED_IN) : ok(r, cart(st, u, r.get("shopId", "")));
        });

        b.route("/taxiApp/Shopping/ShoppingEdit", r -> {
            Map<String, Object> u = Account.me(st, r);
            Map<String, Object> g = byId(st, "goods", r.get("commodity", ""));
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            // num is the count the app shows; type 1 adds one, 0 takes one away
            long num = r.num("num", 0) + ("1".equals(r.get("type")) ? 1 : -1);
            if (g == null || num > lng(g, "inventory")) {
                return fail(r, -1, "\u5e93\u5b58\u4e0d\u8db3");
            }
            Map<String, Object> c = cartLine(st, u, str(g, "id"));
            if (num <= 0) {
                st.list("carts").remove(c);
            } else if (c == null) {
                st.list("carts").add(map("userId", str(u, "id"), "commodity", str(g, "id"), "num", num, "time", State.fmt(State.now())));
            } else {
                c.put("num", num);
            }
            return ok(r, cart(st, u, str(g, "storeId")));
        });

        b.route("/taxiApp/Shopping/ShoppingDel", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            clearCart(st, u, r.get("shopId", ""));
            return ok(r, null);
        });

        b.route("/taxiApp/order/shoppingList", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            List<Object> vos = new ArrayList<>();
            double pay = 0;
            for (Map<String, Object> s : st.list("stores")) {
                if (r.get("shopId") != null && !r.get("shopId").equals(str(s, "id"))) {
                    continue;
                }
                Map<String, Object> c = cart(st, u, str(s, "id"));
                if (lng(c, "shopCount") > 0) {
                    for (Object l : (List<Object>) c.get("shoppingList")) {
                        ((Map<String, Object>) l).put("shopName", s.get("shopName"));
                    }
                    c.put("s_store", s);
                    c.put("shopName", s.get("shopName"));
                    c.put("shopDetailAddress", s.get("shopAddress"));
                    vos.add(c);
                    pay += dbl(c, "shopPriceCount");
                }
            }
            return ok(r, map("newTime", State.fmt(State.now()), "payMoney", State.money(pay), "shoppingVO", vos));
        });

        // ---- shop orders: 0 unpaid, 1 paid, 2 to pick up, 6 to review, 7 done, 8 refunded, 9 cancelled ----

        b.route("/taxiApp/order/addOrder", r -> {
            Map<String, Object> u = Account.me(st, r);
            Object list = Json.tryParse(r.get("oOrderList", ""));
            if (u == null || !(list instanceof List) || ((List<Object>) list).isEmpty()) {
                return fail(r, -1, "\u8bf7\u5148\u6dfb\u52a0\u5546\u54c1");
            }
            Map<String, Object> first = null;
            double total = 0;
            List<Map<String, Object>> made = new ArrayList<>();
            for (Object o : (List<Object>) list) {
                Map<String, Object> set = (Map<String, Object>) o;
                List<Object> lines = new ArrayList<>();
                String shopId = str((Map<String, Object>) set.get("store"), "id");
                double money = 0;
                for (Object l : (List<Object>) set.getOrDefault("list", new ArrayList<>())) {
                    Map<String, Object> g = byId(st, "goods", str((Map<String, Object>) l, "commodity"));
                    long num = lng((Map<String, Object>) l, "num");
                    if (g == null || num <= 0) {
                        continue;
                    }
                    shopId = str(g, "storeId");
                    money += price(g) * num;
                    lines.add(map("id", st.nextId(), "commodityId", str(g, "id"), "commodityName", g.get("name"),
                            "money", State.money(price(g) * num), "num", num, "isDiscount", lng(g, "isDiscount"), "commodityImageUrl", g.get("image")));
                }
                if (lines.isEmpty()) {
                    continue;
                }
                long id = st.nextId();
                Map<String, Object> ord = map("id", String.valueOf(id), "orderNo", "SO" + id, "userId", str(u, "id"), "shopId", shopId,
                        "orderStatus", "0", "payType", r.get("payType", "1"), "money", State.money(money), "createTime", State.now(),
                        "userRemarks", str(set, "userRemarks"), "ztPredictTimeQ", str(set, "ztPredictTime"), "paySuccessTime", 0,
                        "ztFinallyConfirmTime", 0, "giveMarkTime", 0, "timeOutCancelTime", 0, "refuseReason", "", "refuseOrderTime", 0,
                        "cancelOrderTime", 0, "_lines", lines);
                orders.add(ord);
                made.add(ord);
                total += money;
                first = first == null ? ord : first;
                clearCart(st, u, shopId);
            }
            if (first == null) {
                return fail(r, -1, "\u8bf7\u5148\u6dfb\u52a0\u5546\u54c1");
            }
            Wallet.Pay p = Wallet.newPay(st, u, "shop", str(first, "orderNo"), total, "wx", null, null, "\u5546\u57ce\u8ba2\u5355", () -> {
                for (Map<String, Object> o : made) {
                    Map<String, Object> s = byId(st, "stores", str(o, "shopId"));
                    o.put("orderStatus", lng(s, "automaticOrder") == 1 ? "2" : "1");
                    o.put("paySuccessTime", State.now());
                }
            });
            for (Map<String, Object> o : made) {
                o.put("_payId", String.valueOf(p.id));
            }
            return ok(r, payData(st, first, r.get("payType", "1")));
        });

        b.route("/taxiApp/order/orderAddPay", r -> {
            for (Map<String, Object> o : orders) {
                if (str(o, "orderNo").equals(r.get("payOrderId", "")) && "0".equals(str(o, "orderStatus"))) {
                    return ok(r, payData(st, o, str(o, "payType")));
                }
            }
            return fail(r, -1, "\u8ba2\u5355\u4e0d\u53ef\u652f\u4ed8");
        });

        b.route("/taxiApp/order/getOrderList", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            String filter = r.get("orderStatusList");
            List<Object> out = new ArrayList<>();
            for (int k = orders.size() - 1; k >= 0; k--) {
                Map<String, Object> o = orders.get(k);
                boolean in = filter == null || ("," + filter.replace(" ", "") + ",").contains("," + str(o, "orderStatus") + ",");
                if (str(o, "userId").equals(str(u, "id")) && in) {
                    List<Object> lines = (List<Object>) o.get("_lines");
                    Map<String, Object> line = (Map<String, Object>) lines.get(0);
                    Map<String, Object> v = Rides.pub(o);
                    v.put("commodityName", line.get("commodityName"));
                    v.put("imageUrl", line.get("commodityImageUrl"));
                    v.put("shopName", str(byId(st, "stores", str(o, "shopId")), "shopName"));
                    out.add(v);
                }
            }
            return ok(r, State.page(out, r.num("pageNum", 1), r.num("pageSize", 5)));
        });

        b.route("/taxiApp/order/getOrder", r -> {
            Map<String, Object> o = Rides.find(orders, r.get("id", ""));
            return o == null ? fail(r, -1, Rides.NO_ORDER) : ok(r, map("oOrder", Rides.pub(o),
                    "s_store", byId(st, "stores", str(o, "shopId")), "oOrderCommodityList", o.get("_lines")));
        });

        b.route("/taxiApp/order/extractOrder", r -> step(r, orders, "2", "6", "ztFinallyConfirmTime"));
        b.route("/taxiApp/order/cancellationFoOrder", r -> step(r, orders, "0", "9", "cancelOrderTime"));

        Backend.Route refund = r -> {
            Map<String, Object> o = Rides.find(orders, r.get("orderId", ""));
            if (o == null || !("1".equals(str(o, "orderStatus")) || "2".equals(str(o, "orderStatus")))) {
                return fail(r, -1, "\u5f53\u524d\u8ba2\u5355\u4e0d\u53ef\u9000\u6b3e");
            }
            o.put("orderStatus", "8");
            o.put("timeOutCancelTime", State.now());
            double amount = Math.min(dbl(o, "money"), State.parse(r.get("refundAmount"), dbl(o, "money")));
            Wallet.record(st, st.userById(str(o, "userId")), "\u5546\u57ce\u9000\u6b3e", amount, "1", dbl(o, "money"), 0, new ArrayList<>());
            return ok(r, "\u9000\u6b3e\u6210\u529f", null);
        };
        b.route("/taxiApp/PayController/refund", refund);
        b.route("/taxiApp/PayController/Wxrefund", refund);

        // ---- reviews, reports, visits ----

        b.route("/taxiApp/store/evaluateShop", r -> {
            Map<String, Object> u = Account.me(st, r);
            Map<String, Object> o = Rides.find(orders, r.get("orderId", ""));
            if (u == null || o == null || !"6".equals(str(o, "orderStatus"))) {
                return fail(r, -1, "\u5f53\u524d\u8ba2\u5355\u4e0d\u53ef\u8bc4\u4ef7");
            }
            o.put("orderStatus", "7");
            o.put("giveMarkTime", State.now());
            String images = r.get("imageUrl", "");
            List<Object> lines = (List<Object>) o.get("_lines");
            st.list("storeComments").add(0, map("storeId", str(o, "shopId"), "comment", r.get("comment", ""),
                    "giveMark", r.dbl("giveMark", 5), "createTime", State.now(), "commentName", str(u, "username"),
                    "commentImage", str(u, "imageUrl"), "commodityName", ((Map<String, Object>) lines.get(0)).get("commodityName"),
                    "imageList", images.isEmpty() ? new ArrayList<>() : List.of(images.split(",")), "shopCommentList", new ArrayList<>()));
            Map<String, Object> s = byId(st, "stores", str(o, "shopId"));
            double sum = 0;
            int n = 0;
            for (Map<String, Object> c : st.list("storeComments")) {
                if (str(c, "storeId").equals(str(s, "id"))) {
                    sum += dbl(c, "giveMark");
                    n++;
                }
            }
            if (s != null && n > 0) {
                s.put("giveMark", State.round1(sum / n));
            }
            return ok(r, "\u8bc4\u4ef7\u6210\u529f", null);
        });

        b.route("/taxiApp/store/getEvaluateShop", r -> {
            Map<String, Object> s = byId(st, "stores", r.get("id", ""));
            if (s == null) {
                return fail(r, -1, "\u5e97\u94fa\u4e0d\u5b58\u5728");
            }
            List<Object> all = new ArrayList<>();
            for (Map<String, Object> c : st.list("storeComments")) {
                if (str(c, "storeId").equals(str(s, "id"))) {
                    all.add(c);
                }
            }
            return ok(r, map("orderCommentList", State.page(all, r.num("pageNum", 1), r.num("pageSize", 5)),
                    "commentCount", all.size(), "store", s));
        });

        b.route("/taxiApp/store/reportType", r -> ok(r, st.list("reportTypes")));

        b.route("/taxiApp/store/reportShop", r -> {
            if (r.get("reportType") == null || r.get("reportShop") == null) {
                return fail(r, -1, "\u8bf7\u9009\u62e9\u4e3e\u62a5\u7c7b\u578b");
            }
            st.list("storeReports").add(new LinkedHashMap<>(r.p));
            return ok(r, "\u4e3e\u62a5\u6210\u529f", null);
        });

        b.route("/taxiApp/store/visitorCount", r -> {
            Map<String, Object> s = byId(st, "stores", r.get("shopId", ""));
            if (s != null) {
                s.put("visitorCount", lng(s, "visitorCount") + 1);
            }
            return ok(r, null);
        });

        // ---- favourite stores ----

        b.route("/taxiApp/Collect/findCollect", r -> {
            Map<String, Object> u = Account.me(st, r);
            return u != null && collected(st, u, r.get("shopId", "")) != null ? ok(r, null) : fail(r, -1, "\u672a\u6536\u85cf");
        });

        b.route("/taxiApp/Collect/addCollect", r -> {
            Map<String, Object> u = Account.me(st, r);
            String shopId = r.get("shopId", "");
            if (u == null || byId(st, "stores", shopId) == null) {
                return fail(r, -1, "\u5e97\u94fa\u4e0d\u5b58\u5728");
            }
            st.list("collects").remove(collected(st, u, shopId));
            if ("0".equals(r.get("type"))) {
                return ok(r, "\u5df2\u53d6\u6d88\u6536\u85cf", null);
            }
            st.list("collects").add(map("userId", str(u, "id"), "shopId", shopId));
            return ok(r, "\u6536\u85cf\u6210\u529f", null);
        });

        b.route("/taxiApp/Collect/getCollectShop", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : st.list("collects")) {
                if (str(c, "userId").equals(str(u, "id"))) {
                    out.add(byId(st, "stores", str(c, "shopId")));
                }
            }
            return ok(r, out);
        });

        // ---- district shop coupons ----

        Backend.Route district = r -> {
            String d = r.get("districtId", "");
            boolean parent = r.path.endsWith("findCupListByParentId");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : st.list("shopCoupons")) {
                String at = str(c, "districtId");
                boolean ended = lng(c, "useEndDatetime") > 0 && lng(c, "useEndDatetime") < State.now();
                if (!ended && (parent ? d.length() >= 4 && at.startsWith(d.substring(0, 4)) : at.equals(d))) {
                    Map<String, Object> v = new LinkedHashMap<>(c);
                    v.put("id", str(c, "cupId"));
                    out.add(v);
                }
            }
            return ok(r, out);
        };
        b.route("/taxiApp/CupIssuedCoupon/findCupListByParentId", district);
        b.route("/taxiApp/CupIssuedCoupon/findCupIssuedCouponList", district);

        b.route("/taxiApp/CupIssuedCoupon/addCupIssuedCoupon", r -> {
            Map<String, Object> u = Account.me(st, r);
            Map<String, Object> c = cup(st, r.get("cupId", ""));
            if (u == null || c == null) {
                return fail(r, -1, "\u4f18\u60e0\u5238\u4e0d\u5b58\u5728");
            }
            for (Map<String, Object> m : st.list("userShopCoupons")) {
                if (str(m, "userId").equals(str(u, "id")) && str(m, "cupId").equals(str(c, "cupId"))) {
                    return fail(r, -1, "\u60a8\u5df2\u9886\u53d6\u8fc7\u8be5\u4f18\u60e0\u5238");
                }
            }
            st.list("userShopCoupons").add(map("id", String.valueOf(st.nextId()), "userId", str(u, "id"), "cupId", str(c, "cupId"), "status", "0"));
            return ok(r, "\u9886\u53d6\u6210\u529f", null);
        });

        b.route("/taxiApp/CupIssuedCoupon/genCupListByUserId", r -> {
            Map<String, Object> u = Account.me(st, r);
            if (u == null) {
                return fail(r, -5, Account.NOT_LOGGED_IN);
            }
            String status = r.get("status", "0");
            long now = State.now();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> m : st.list("userShopCoupons")) {
                Map<String, Object> c = cup(st, str(m, "cupId"));
                String s = "1".equals(str(m, "status")) ? "1" : lng(c, "useEndDatetime") > 0 && lng(c, "useEndDatetime") < now ? "2" : "0";
                if (c != null && str(m, "userId").equals(str(u, "id")) && s.equals(status)) {
                    Map<String, Object> v = new LinkedHashMap<>(c);
                    v.put("id", m.get("id"));
                    out.add(v);
                }
            }
            return ok(r, map("list", out));
        });

        b.route("/taxiApp/CupIssuedCoupon/immediateUse", r -> {
            for (Map<String, Object> m : st.list("userShopCoupons")) {
                if (str(m, "id").equals(r.get("id", "")) && "0".equals(str(m, "status"))) {
                    m.put("status", "1");
                    m.put("useCode", st.randomDigits(8));
                    return ok(r, map("code", m.get("useCode"), "id", m.get("id")));
                }
            }
            return fail(r, -1, "\u4f18\u60e0\u5238\u4e0d\u53ef\u7528");
        });
    }

    /** A district shop coupon by its cupId. */
    private static Map<String, Object> cup(State st, String cupId) {
        for (Map<String, Object> c : st.list("shopCoupons")) {
            if (str(c, "cupId").equals(cupId)) {
                return c;
            }
        }
        return null;
    }

    private static Map<String, Object> collected(State st, Map<String, Object> u, String shopId) {
        for (Map<String, Object> c : st.list("collects")) {
            if (str(c, "userId").equals(str(u, "id")) && str(c, "shopId").equals(shopId)) {
                return c;
            }
        }
        return null;
    }

    private static Map<String, Object> step(Req r, List<Map<String, Object>> orders, String from, String to, String timeKey) {
        Map<String, Object> o = Rides.find(orders, r.get("id", ""));
        if (o == null || !from.equals(str(o, "orderStatus"))) {
            return fail(r, -1, "\u5f53\u524d\u8ba2\u5355\u72b6\u6001\u4e0d\u53ef\u64cd\u4f5c");
        }
        o.put("orderStatus", to);
        o.put(timeKey, State.now());
        return ok(r, null);
    }
}
