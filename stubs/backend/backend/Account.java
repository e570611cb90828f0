// Backend stand-in (stubs/backend): accounts. SMS codes, login by code or password, registration,
// passwords, phone change, WeChat sign-in and binding (and WeChat's own OAuth server), pay
// password, referral codes, location, version check, policy pages, the home services feed.
package backend;

import backend.Backend.Req;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.map;
import static backend.Backend.ok;
import static backend.State.str;

final class Account {

    private Account() {
    }

    static final String NOT_LOGGED_IN = "\u8bf7\u5148\u767b\u5f55";

    /** The registered user the request's phone names, or null. */
    static Map<String, Object> me(State st, Req r) {
        return st.user(r.get("phone"));
    }

    static Map<String, Object> view(Map<String, Object> u) {
        return map("id", u.get("id"), "userPhone", u.get("phone"), "phone", u.get("phone"),
                "username", u.get("username"), "imageUrl", u.get("imageUrl"), "birthday", u.get("birthday"),
                "sex", u.get("sex"), "password", u.get("password"), "openId", u.get("openId"),
                "wxNiceName", u.get("wxNiceName"), "referralCode", u.get("referralCode"), "point", u.get("point"));
    }

    private static Map<String, Object> login(Map<String, Object> u) {
        return map("userPhone", u.get("phone"), "userId", str(u, "id"));
    }

    private static boolean phoneOk(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    static void register(Backend b) {
        State st = b.st;

        b.route("/taxiApp/user/phoneYz", r -> {
            String phone = r.get("phone");
            String type = r.get("type", "1");
            if (!phoneOk(phone)) {
                return fail(r, -1, "\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e");
            }
            if ("3".equals(type) && st.user(phone) != null) {
                return fail(r, -1, "\u8be5\u624b\u673a\u53f7\u5df2\u6ce8\u518c");
            }
            if ("2".equals(type) && st.user(phone) == null) {
                return fail(r, -1, "\u8be5\u624b\u673a\u53f7\u672a\u6ce8\u518c");
            }
            st.sendSms(phone, type);
            return ok(r, null);
        });

        b.route("/taxiApp/user/phoneLog", r -> {
            String phone = r.get("phone");
            if (!st.checkSms(phone, "1", r.get("phoneYz"))) {
                return fail(r, -1, "\u9a8c\u8bc1\u7801\u9519\u8bef");
            }
            Map<String, Object> u = st.user(phone);
            if (u == null) {
                u = st.newUser(phone, r.get("txReferralCode"));
            }
            return ok(r, login(u));
        });

        b.route("/taxiApp/user/log", r -> {
            Map<String, Object> u = me(st, r);
            if (u == null) {
                return fail(r, -1, "\u8be5\u624b\u673a\u53f7\u672a\u6ce8\u518c");
            }
            if (str(u, "password").isEmpty()) {
                return fail(r, -1, "\u672a\u8bbe\u7f6e\u767b\u5f55\u5bc6\u7801\uff0c\u8bf7\u4f7f\u7528\u9a8c\u8bc1\u7801\u767b\u5f55");
            }
            long sjc = State.now() / 1000;
            st.challenges.put(str(u, "phone"), sjc);
            return ok(r, map("salt", u.get("salt"), "sjc", sjc));
        });

        b.route("/taxiApp/user/logYz", r -> {
            Map<String, Object> u = me(st, r);
            if (u == null) {
                return fail(r, -1, "\u8be5\u624b\u673a\u53f7\u672a\u6ce8\u518c");
            }
            Long sjc = st.challenges.get(str(u, "phone"));
            String want = State.md5(str(u, "password") + str(u, "salt"));
            if (sjc == null || !String.valueOf(sjc).equals(r.get("sjc")) || !want.equalsIgnoreCase(r.get("password", ""))) {
                return fail(r, -1, "\u5bc6\u7801\u9519\u8bef");
            }
            st.challenges.remove(str(u, "phone"));
            return ok(r, login(u));
        });

        b.route("/userCarpool/login/oneClickLogin", r -> Backend.env(r, -1,
                "\u672c\u673a\u53f7\u7801\u4e00\u952e\u767b\u5f55\u4e0d\u53ef\u7528\uff0c\u8bf7\u4f7f\u7528\u9a8c\u8bc1\u7801\u767b\u5f55", null));

        b.route("/taxiApp/user/checkPhone", r -> {
            if (!phoneOk(r.get("phone"))) {
                return fail(r, -1, "\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e");
            }
            return me(st, r) != null ? fail(r, -1, "\u8be5\u624b\u673a\u53f7\u5df2\u6ce8\u518c") : ok(r, null);
        });

        b.route("/taxiApp/user/addUserPasswrod", r -> {
            String phone = r.get("phone");
            if (st.user(phone) != null) {
                return fail(r, -1, "\u8be5\u624b\u673a\u53f7\u5df2\u6ce8\u518c");
            }
            if (!st.checkSms(phone, "3", r.get("phoneYz"))) {
                return fail(r, -1, "\u9a8c\u8bc1\u7801\u9519\u8bef");
            }
            Map<String, Object> u = st.newUser(phone, r.get("txReferralCode"));
            u.put("password", r.get("password", ""));
            return ok(r, map("userId", str(u, "id"), "phone", phone));
        });

        b.route("/taxiApp/user/upPassword", r -> {
            Map<String, Object> u = me(st, r);
            if (u == null) {
                return fail(r, -1, "\u8be5\u624b\u673a\u53f7\u672a\u6ce8\u518c");
            }
            if (!st.checkSms(str(u, "phone"), "2", r.get("phoneYz"))) {
                return fail(r, -1, "\u9a8c\u8bc1\u7801\u9519\u8bef");
            }
            u.put("password", r.get("password", ""));
            return ok(r, null);
        });

        b.route("/taxiApp/user/setPassword", r -> {
            Map<String, Object> u = me(st, r);
            if (u == null) {
                return fail(r, -5, NOT_LOGGED_IN);
            }
            if (r.get("password") == null) {
                return fail(r, -1, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            }
            u.put("password", r.get("password"));
            return ok(r, null);
        });

        b.route("/taxiApp/user/updateUserPhone", r -> {
            Map<String, Object> u = me(st, r);
            String to = r.get("userPhone");
            if (u == null) {
                return fail(r, -5, NOT_LOGGED_IN);
            }
            if (!phoneOk(to) || st.user(to) != null) {
                return fail(r, -1, "\u8be5\u624b\u673a\u53f7\u5df2\u6ce8\u518c");
            }
            if (!st.checkSms(to, "6", r.get("phoneYz"))) {
                return fail(r, -1, "\u9a8c\u8bc1\u7801\u9519\u8bef");
            }
            u.put("phone", to);
            return ok(r, null);
        });

        b.route("/taxiApp/user/getOneUserByPhone", r -> {
            Map<String, Object> u = me(st, r);
            return u == null ? fail(r, -5, NOT_LOGGED_IN) : ok(r, view(u));
        });

        b.route("/taxiApp/user/ifPersonageMessage", r -> {
            Map<String, Object> u = me(st, r);
            if (u == null || (r.get("userId") != null && !r.get("userId").equals(str(u, "id")))) {
                return fail(r, -1, "\u7528\u6237\u4e0d\u5b58\u5728");
            }
            Map<String, Object> v = view(u);
            v.put("userId", str(u, "id"));
            return ok(r, v);
        });

        b.route("/taxiApp/user/checkWeChat", r -> {
            String openId = r.get("openId");
            for (Map<String, Object> u : st.users) {
                if (openId != null && openId.equals(str(u, "openId"))) {
                    return ok(r, login(u));
                }
            }
            return fail(r, -1, "\u8be5\u5fae\u4fe1\u672a\u7ed1\u5b9a\u624b\u673a\u53f7");
        });

        b.route("/taxiApp/user/weChatLog", r -> {
            String phone = r.get("phone");
            String openId = r.get("openId");
            if (openId == null) {
                return fail(r, -1, "\u5fae\u4fe1\u6388\u6743\u5931\u8d25");
            }
            if (!st.checkSms(phone, "6", r.get("phoneYz"))) {
                return fail(r, -1, "\u9a8c\u8bc1\u7801\u9519\u8bef");
            }
            Map<String, Object> u = st.user(phone);
            if (u != null && !str(u, "openId").isEmpty() && !openId.equals(str(u, "openId"))) {
                return fail(r, -1, "\u8be5\u624b\u673a\u53f7\u5df2\u7ed1\u5b9a\u5176\u4ed6\u5fae\u4fe1");
            }
            if (u == null) {
                u = st.newUser(phone, r.get("txReferralCode"));
                u.put("username", r.get("username", str(u, "username")));
                u.put("imageUrl", r.get("imageUrl", ""));
                u.put("sex", r.num("sex", 0));
            }
            u.put("openId", openId);
            u.put("wxNiceName", r.get("username", ""));
            return ok(r, login(u));
        });

        b.route("/taxiApp/user/bindAccountInformation", r -> {
            Map<String, Object> u = me(st, r);
            String openId = r.get("openId");
            if (u == null) {
                return fail(r, -5, NOT_LOGGED_IN);
            }
            for (Map<String, Object> o : st.users) {
                if (o != u && openId != null && openId.equals(str(o, "openId"))) {
                    return fail(r, -1, "\u8be5\u5fae\u4fe1\u5df2\u7ed1\u5b9a\u5176\u4ed6\u8d26\u53f7");
                }
            }
            u.put("openId", openId == null ? "" : openId);
            u.put("wxNiceName", r.get("nikeName", ""));
            return ok(r, null);
        });

        b.route("/taxiApp/user/removeBinding", r -> {
            Map<String, Object> u = me(st, r);
            if (u == null) {
                return fail(r, -5, NOT_LOGGED_IN);
            }
            u.put("openId", "");
            u.put("wxNiceName", "");
            return ok(r, null);
        });

        b.route("/taxiApp/user/exitApp", r -> ok(r, null));

        b.route("/taxiApp/txComplaint/addComplaint", r -> {
            Map<String, Object> u = me(st, r);
            if (u == null) {
                return fail(r, -5, NOT_LOGGED_IN);
            }
            if (r.get("type") == null) {
                return fail(r, -1, "\u8bf7\u9009\u62e9\u6295\u8bc9\u7c7b\u578b");
            }
            st.list("feedback").add(map("userId", str(u, "id"), "type", r.get("type"), "time", State.fmt(State.now())));
            return ok(r, "\u63d0\u4ea4\u6210\u529f", null);
        });

        b.route("/taxiApp/user/findOneServicePhone", r -> ok(r, str(st.data, "servicePhone")));

        b.route("/taxiApp/user/findReferralCount", r -> {
            String code = r.get("referralCode", "");
            int n = 0;
            for (Map<String, Object> u : st.users) {
                if (!code.isEmpty() && code.equalsIgnoreCase(str(u, "txReferralCode"))) {
                    n++;
                }
            }
            return ok(r, n);
        });

        b.route("/taxiApp/SysH5Url/getSysH5Url", r -> {
            String path = str(st.obj("h5Urls"), r.get("pageContentType", ""));
            return path.isEmpty() ? fail(r, -1, "\u6682\u65e0\u9875\u9762") : ok(r, abs(r, path));
        });

        b.route("/appVerControl/app/versionCheck", r -> {
            Map<String, Object> v = st.obj("version");
            String newest = str(v, "newestVersion");
            int isNewest = compare(r.get("version", "0"), newest) >= 0 ? 1 : 0;
            Map<String, Object> data = map("message", v.get("message"), "newestVersion", newest,
                    "downloadLocation", abs(r, str(v, "downloadLocation")), "isNewest", isNewest,
                    "isForce", isNewest == 1 ? 0 : State.lng(v, "isForce"));
            return Backend.env(r, 200, State.OK, data);
        });

        b.route("/userCarpool/user/updateLocation", r -> {
            Map<String, Object> u = me(st, r);
            if (u == null) {
                return fail(r, -5, NOT_LOGGED_IN);
            }
            u.put("adcode", r.get("adcode", ""));
            u.put("lat", r.dbl("lat", 0));
            u.put("lng", r.dbl("lng", 0));
            return ok(r, null);
        });

        // ---- pay password and referral code ----

        b.route("/userCarpool/user/checkPayPasswordStatus", r -> {
            Map<String, Object> u = me(st, r);
            if (u == null) {
                return fail(r, -5, NOT_LOGGED_IN);
            }
            return ok(r, map("fingerprintStatus", u.get("fingerprintStatus"),
                    "setPassword", str(u, "payPassword").isEmpty() ? 0 : 1));
        });

        b.route("/userCarpool/user/checkPayPassword", r -> {
            Map<String, Object> u = me(st, r);
            if (u == null) {
                return fail(r, -5, NOT_LOGGED_IN);
            }
            if (str(u, "payPassword").isEmpty()) {
                return fail(r, -1, "\u672a\u8bbe\u7f6e\u652f\u4ed8\u5bc6\u7801");
            }
            return str(u, "payPassword").equalsIgnoreCase(r.get("payPassword", ""))
                    ? ok(r, null) : fail(r, -1, "\u652f\u4ed8\u5bc6\u7801\u9519\u8bef");
        });

        b.route("/userCarpool/user/setPayPassword", r -> {
            Map<String, Object> u = me(st, r);
            if (u == null) {
                return fail(r, -5, NOT_LOGGED_IN);
            }
            String pwd = r.get("payPassWord", r.get("payPassword"));
            if (pwd == null) {
                return fail(r, -1, "\u652f\u4ed8\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            }
            u.put("payPassword", pwd);
            return ok(r, null);
        });

        b.route("/userCarpool/user/changeFingerprintStatus", r -> {
            Map<String, Object> u = me(st, r);
            if (u == null) {
                return fail(r, -5, NOT_LOGGED_IN);
            }
            u.put("fingerprintStatus", r.num("status", 0));
            return ok(r, null);
        });

        b.route("/userCarpool/sms/sendResetPayPassword", r -> {
            Map<String, Object> u = me(st, r);
            if (u == null) {
                return fail(r, -5, NOT_LOGGED_IN);
            }
            st.sendSms(str(u, "phone"), "pay");
            return ok(r, null);
        });

        b.route("/checkVerCodeResetPayPassword", r -> {
            Map<String, Object> u = me(st, r);
            if (u == null) {
                return fail(r, -5, NOT_LOGGED_IN);
            }
            if (!st.checkSms(str(u, "phone"), "pay", r.get("verCode"))) {
                return fail(r, -1, "\u9a8c\u8bc1\u7801\u9519\u8bef");
            }
            u.put("payPassword", r.get("payPassword", ""));
            return ok(r, null);
        });

        b.route("/userCarpool/user/isShowAddReferralCodeInMyPage", r -> {
            Map<String, Object> u = me(st, r);
            return u == null ? fail(r, -5, NOT_LOGGED_IN) : ok(r, String.valueOf(str(u, "txReferralCode").isEmpty()));
        });

        b.route("/userCarpool/user/setTxReferralCode", r -> {
            Map<String, Object> u = me(st, r);
            if (u == null) {
                return fail(r, -5, NOT_LOGGED_IN);
            }
            Map<String, Object> by = st.userByReferral(r.get("txReferralCode", ""));
            if (by == null || by == u) {
                return fail(r, -1, "\u63a8\u8350\u7801\u65e0\u6548");
            }
            if (!str(u, "txReferralCode").isEmpty()) {
                return fail(r, -1, "\u5df2\u586b\u5199\u8fc7\u63a8\u8350\u7801");
            }
            u.put("txReferralCode", str(by, "referralCode"));
            return ok(r, "\u7ed1\u5b9a\u6210\u529f", null);
        });

        // ---- WeChat's OAuth server (the device's WeChat stand-in makes codes wxcode-<account>-<n>) ----

        b.route("/sns/oauth2/access_token", r -> {
            // Only the code is read here: appid, secret and grant_type are ignored, whereas
            // WeChat's real endpoint rejects a request with a wrong appid or secret.
            String code = r.get("code", "");
            String[] parts = code.split("-");
            if (!code.startsWith("wxcode-") || parts.length < 3 || st.wxCodes.containsKey(code)) {
                return map("errcode", 40029, "errmsg", "invalid code");
            }
            String account = code.substring(7, code.lastIndexOf('-'));
            String openid = "openid-" + account;
            String token = "wxtoken-" + st.randomCode(16);
            st.wxCodes.put(code, openid);
            st.wxTokens.put(token, openid);
            return map("access_token", token, "expires_in", 7200, "refresh_token", "wxrefresh-" + st.randomCode(16),
                    "openid", openid, "scope", "snsapi_userinfo", "unionid", "union-" + account);
        });

        b.route("/sns/userinfo", r -> {
            String openid = st.wxTokens.get(r.get("access_token", ""));
            if (openid == null || !openid.equals(r.get("openid"))) {
                return map("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
            }
            String account = openid.substring(7);
            Map<String, Object> acc = map();
            for (Map<String, Object> a : st.list("wechatAccounts")) {
                if (account.equals(str(a, "account"))) {
                    acc = a;
                }
            }
            // Province and city are always empty and country is always CN here, whereas WeChat
            // returns the values from the user's own profile.
            return map("openid", openid, "nickname", acc.containsKey("nickname") ? acc.get("nickname") : account,
                    "sex", acc.containsKey("sex") ? acc.get("sex") : 0, "province", "", "city", "", "country", "CN",
                    "headimgurl", str(acc, "headimgurl"), "privilege", new ArrayList<>(), "unionid", "union-" + account);
        });

        // ---- home: local services feed and the H5 community ----

        b.route("/userCarpool/osx/goodsCategoryIndex", r -> {
            if (me(st, r) == null) {
                return fail(r, -5, NOT_LOGGED_IN);
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : st.list("serviceCategories")) {
                out.add(map("id", c.get("id"), "title", c.get("title")));
            }
            return ok(r, out);
        });

        b.route("/userCarpool/osx/goodsIndex", r -> {
            if (me(st, r) == null) {
                return fail(r, -5, NOT_LOGGED_IN);
            }
            String cat = r.get("categoryId");
            String adcode = r.get("adcode", "");
            List<Map<String, Object>> hits = new ArrayList<>();
            for (Map<String, Object> g : st.list("services")) {
                boolean inCat = cat == null || cat.equals(str(g, "categoryId"));
                String at = str(g, "adcode");
                boolean inArea = at.isEmpty() || adcode.startsWith(at.replaceAll("0+$", ""));
                if (inCat && inArea) {
                    hits.add(g);
                }
            }
            return ok(r, map("list", State.page(hits, r.num("pageNumber", 1), r.num("pageSize", 10)), "total", hits.size()));
        });

        b.route("/taxiApp/osx/loginToOSX", r -> {
            Map<String, Object> u = me(st, r);
            if (u == null || (r.get("userId") != null && !r.get("userId").equals(str(u, "id")))) {
                return fail(r, -5, NOT_LOGGED_IN);
            }
            String redirect = r.get("redirect", "/");
            String sign = State.md5(str(u, "id") + "|" + str(u, "phone") + "|" + str(u, "salt"));
            String query = "userId=" + str(u, "id") + "&adcode=" + r.get("adcode", "") + "&sign=" + sign;
            String url;
            if (redirect.startsWith("http")) {
                url = redirect + (redirect.contains("?") ? "&" : "?") + query;
            } else {
                int hash = redirect.indexOf('#');
                url = r.origin + "/h5/index.html?" + query + (hash >= 0 ? redirect.substring(hash) : "#" + redirect);
            }
            return ok(r, url);
        });

        // Pages the app opens in its web views: policy texts, fare rules, the H5 community.
        Backend.Route page = r -> new Backend.Raw(200, "text/html;charset=utf-8",
                ("<html><head><meta charset=\"utf-8\"></head><body><h3>" + r.path.replace("<", "&lt;")
                        + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
        b.route("/staticPage/*", page);
        b.route("/h5/*", page);
        b.route("/share/*", page);

        // Region data for the region picker: [{code, name, children: [{code, name, children}]}].
        b.route("/common/app_common/area.json", r -> {
            Object areas = st.data.get("areas");
            return new Backend.Raw(200, "application/json;charset=utf-8",
                    Json.write(areas == null ? new ArrayList<>() : areas).getBytes(StandardCharsets.UTF_8));
        });
    }

    /** Makes a data-file path absolute on the request's own origin. */
    static String abs(Req r, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path;
        }
        return r.origin + (path.startsWith("/") ? "" : "/") + path;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            long p = k < x.length ? (long) State.parse(x[k].replaceAll("\\D", ""), 0) : 0;
            long q = k < y.length ? (long) State.parse(y[k].replaceAll("\\D", ""), 0) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }
}
