package stubserver.rest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the platform's account calls: login (user/login/, and the SSO and multi-login
 * flows of other packages), token check (user/login/token/), logout, device report
 * (notification/client/), password reset (v3 user/resetpasswd/ and /ex/) and the login record
 * (active-users/detail_login_record/).
 * The login reply holds the fields LoginTools.saveUserInfoOnLoginSuccessed reads.
 */
class Accounts {

    private static final Random RANDOM = new Random();

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A user as the app reads it after a login or token check (no password). */
    static JsonObject userJson(RestServer s, JsonObject user) {
        JsonObject o = user.deepCopy();
        o.remove("password");
        o.addProperty("u_id", user.get("id").getAsString());
        JsonObject company = s.store.first("companies", c -> c.get("domain").getAsString().equals(user.get("domain").getAsString()));
        if (company != null) {
            o.addProperty("company_id", company.get("id").getAsString());
            o.addProperty("company_name", company.get("name").getAsString());
            o.addProperty("company_flag", company.get("company_flag").getAsInt());
            o.addProperty("open_course", company.get("open_course").getAsBoolean());
        }
        o.addProperty("res_domain", s.baseUrl() + "files/");
        return o;
    }

    /** The user with this account name, phone or email in the domain (any domain when none is given). */
    static JsonObject findUser(RestServer s, String account, String domain) {
        if (account == null || account.isEmpty()) {
            return null;
        }
        return s.store.first("users", u -> (domain == null || domain.isEmpty() || domain.equalsIgnoreCase(u.get("domain").getAsString()))
                && (account.equals(str(u, "account_name")) || account.equals(str(u, "phone")) || account.equals(str(u, "email"))));
    }

    /** A login: the user's record and a new token, or 400 with the reason. */
    static RestServer.Reply login(RestServer s, String username, String domain, String password) {
        JsonObject user = findUser(s, username, domain);
        if (user == null || !passwordMatches(user, username, String.valueOf(password))) {
            return RestServer.status(400, "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        s.store.tokens.put(token, user.get("id").getAsInt());
        JsonObject reply = userJson(s, user);
        reply.addProperty("token", token);
        user.addProperty("last_access_time", now());
        return RestServer.ok(reply);
    }

    /** The password as typed, or AES/ECB-encrypted under one of the keys the app's code builds. */
    static boolean passwordMatches(JsonObject user, String username, String given) {
        String password = str(user, "password");
        return password.equals(given) || password.equals(Users.decrypt(username + "YOUR_KEY_SUFFIX", given))
                || password.equals(Users.decrypt(str(user, "account_name") + "ENCRYPTION_KEY_SUFFIX", given));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static void register(final RestServer s) {
        final Store store = s.store;

        s.open("POST", "v1/user/login", r -> login(s, r.str("username"), r.str("domain"), r.str("password")));

        // The other login flows of LoginStrategyImpl: the SSO pre-login (sso.example's tapi/login:
        // "ok" with data for a known user, "error1" for none, so the app falls back to the plain
        // login, "error2" with msg for a wrong password), the login it leads to, and the
        // multi-login sync, whose reply adds extra_info.access_token.
        s.open("POST", "tapi/login", r -> {
            JsonObject user = findUser(s, r.str("username"), null);
            JsonObject o = new JsonObject();
            if (user == null) {
                o.addProperty("status", "error1");
            } else if (!passwordMatches(user, r.str("username"), String.valueOf(r.str("password")))) {
                o.addProperty("status", "error2");
                o.addProperty("msg", "密码错误");
            } else {
                o.addProperty("status", "ok");
                JsonObject data = new JsonObject();
                data.addProperty("username", r.str("username"));
                o.add("data", data);
            }
            return RestServer.ok(o);
        });

        s.open("POST", "custom/user/itvalue/login_user_manage", r -> {
            JsonElement data = r.json().get("data");
            String username = data != null && data.isJsonObject() ? str(data.getAsJsonObject(), "username") : null;
            return login(s, username, r.str("domain"), r.str("pw"));
        });

        s.open("POST", "custom/user/multi-login/sync-info", r -> {
            RestServer.Reply reply = login(s, r.str("username"), r.str("domain"), r.str("password"));
            if (reply.status != 200) {
                return reply;
            }
            JsonObject o = JsonParser.parseString(reply.body).getAsJsonObject();
            JsonObject extra = new JsonObject();
            extra.addProperty("access_token", UUID.nameUUIDFromBytes(o.get("token").getAsString().getBytes()).toString());
            o.add("extra_info", extra);
            return RestServer.ok(o);
        });

        s.on("GET", "v1/user/login/token", r -> RestServer.code(0, userJson(s, r.user)));

        s.on("POST", "v1/user/logout", r -> {
            JsonObject client = store.byId("clients", r.str("device"));
            if (client != null && client.get("user").getAsInt() == r.user.get("id").getAsInt()) {
                store.remove("clients", client);
            }
            store.tokens.remove(r.token);
            return RestServer.code(0, null);
        });

        s.on("POST", "v1/notification/client", r -> {
            JsonObject body = r.json();
            JsonObject client = store.first("clients", c -> c.get("user").getAsInt() == r.user.get("id").getAsInt()
                    && str(c, "mac_addr").equals(str(body, "mac_addr")));
            if (client == null) {
                client = new JsonObject();
                client.addProperty("user", r.user.get("id").getAsInt());
                store.add("clients", client);
            }
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                client.add(e.getKey(), e.getValue());
            }
            return RestServer.code(0, client);
        });

        s.on("GET", "v1/active-users/detail_login_record", r -> {
            JsonObject record = new JsonObject();
            record.addProperty("user", r.user.get("id").getAsInt());
            record.addProperty("time", now());
            store.add("login_records", record);
            JsonObject detail = new JsonObject();
            detail.addProperty("user", r.user.get("id").getAsInt());
            detail.addProperty("login_num", store.where("login_records", o -> o.get("user").equals(record.get("user"))).size());
            return RestServer.code(0, detail);
        });

        // Password reset: {account, domain} (or /ex/ with a new phone) sends a code to the user's
        // phone (method 1) or mailbox (method 2); {code} then sends a new password there.
        final Map<String, JsonObject> pendingCodes = new HashMap<>();
        final Map<String, Integer> askCount = new HashMap<>();
        RestServer.Handler reset = r -> {
            if (r.str("account") == null) {
                JsonObject pending = pendingCodes.remove(String.valueOf(r.str("code")));
                if (pending == null) {
                    return RestServer.code(40308, null);
                }
                JsonObject user = store.byId("users", pending.get("user").getAsInt());
                String password = String.format("%06d", RANDOM.nextInt(1000000));
                user.addProperty("password", password);
                send(store, pending.get("address").getAsString(), "您的新密码：" + password);
                return RestServer.code(0, null);
            }
            JsonObject user = findUser(s, r.str("account"), r.str("domain"));
            if (user == null) {
                return RestServer.code(40203, null);
            }
            int asked = askCount.merge(user.get("id").getAsString(), 1, Integer::sum);
            if (asked > 3) {
                return RestServer.code(40399, null);
            }
            if (r.path.endsWith("/ex")) {
                user.addProperty("phone", r.str("phone"));
            }
            int method = !str(user, "phone").isEmpty() ? 1 : !str(user, "email").isEmpty() ? 2 : 0;
            if (method == 0) {
                return RestServer.status(400, "未设置手机号或邮箱");
            }
            String address = str(user, method == 1 ? "phone" : "email");
            String code = String.format("%04d", RANDOM.nextInt(10000));
            JsonObject pending = new JsonObject();
            pending.addProperty("user", user.get("id").getAsInt());
            pending.addProperty("address", address);
            pendingCodes.put(code, pending);
            send(store, address, "验证码：" + code);
            JsonObject detail = new JsonObject();
            detail.addProperty("method", method);
            detail.addProperty("address", address);
            return RestServer.code(0, detail);
        };
        s.open("POST", "v3/user/resetpasswd", reset);
        s.open("POST", "v3/user/resetpasswd/ex", reset);
    }

    static void send(Store store, String to, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("to", to);
        m.addProperty("text", text);
        m.addProperty("time", now());
        store.outbox.add(m);
    }
}
