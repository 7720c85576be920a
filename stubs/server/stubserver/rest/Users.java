package stubserver.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the platform's profile and member calls: the editable user attributes and their
 * values, e-mail and phone (checked for use by others, then changed), the password change
 * ({old, new} AES/ECB with the account name + "ENCRYPTION_KEY_SUFFIX" as key, as the settings
 * screen sends them), the user's own record (user/userex/), and the admin's member list and
 * group members (v3 user/account/quickstart/, user/group/bulkupdate/, user/group/), and the avatar
 * change (PUT user/userex/ with the uploaded picture's address).
 */
class Users {

    /** The text of an AES/ECB/PKCS5 Base64 string under a key cut or zero-padded to 16 bytes, or null. */
    static String decrypt(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static JsonObject member(JsonObject user) {
        JsonObject o = Qa.owner(user);
        o.add("phone", user.get("phone"));
        o.add("email", user.get("email"));
        return o;
    }

    static void register(final RestServer s) {
        final Store store = s.store;

        s.on("GET", "v1/user/userex", r -> RestServer.ok(Accounts.userJson(s, r.user)));

        // The avatar change: the address of the uploaded picture becomes the user's icon.
        s.on("PUT", "v1/user/userex", r -> {
            if (r.str("icon") == null) {
                return RestServer.status(400, "缺少头像");
            }
            r.user.addProperty("icon", r.str("icon"));
            return RestServer.ok(Accounts.userJson(s, r.user));
        });

        s.on("GET", "v1/user/attribute/user_modifible", r -> s.page(r, store.where("attributes", a -> true)));

        s.on("POST", "v1/user/account/user/item/modify", r -> {
            JsonObject item = null;
            for (JsonElement e : r.user.getAsJsonArray("attributes")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(r.str("item_id"))) {
                    item = e.getAsJsonObject();
                }
            }
            if (item == null || !item.get("is_user_modifible").getAsBoolean()) {
                return RestServer.status(400, "该属性不可修改");
            }
            JsonObject attribute = store.byId("attributes", item.get("attribute_id").getAsString());
            if (r.json().has("select")) {
                JsonArray texts = new JsonArray();
                for (JsonElement id : Qa.ids(r.json().get("select"))) {
                    for (JsonElement option : attribute.getAsJsonArray("options")) {
                        if (option.getAsJsonObject().get("id").equals(id)) {
                            texts.add(option.getAsJsonObject().get("text"));
                        }
                    }
                }
                item.add("content", texts);
            } else {
                item.addProperty("content", r.str(r.json().has("timestamp") ? "timestamp" : "text"));
            }
            return RestServer.code(0, item);
        });

        s.on("GET", "v1/user/userex/check", r -> {
            String key = r.query.containsKey("email") ? "email" : "phone";
            JsonObject o = new JsonObject();
            o.addProperty("count", store.where("users", u -> u != r.user && Accounts.str(u, key).equals(r.q(key, "-"))).size());
            return RestServer.ok(o);
        });

        s.on("PUT", "v1/user/account/flat/(\\d+)", r -> {
            if (!r.arg(1).equals(Accounts.str(r.user, "ue_id"))) {
                return RestServer.status(403, "无权修改");
            }
            JsonObject o = new JsonObject();
            for (String key : new String[] {"email", "phone"}) {
                if (r.str(key) != null) {
                    r.user.addProperty(key, r.str(key));
                    o.addProperty(key, r.str(key));
                }
            }
            return RestServer.ok(o);
        });

        s.on("POST", "v1/user/new-password", r -> {
            String key = Accounts.str(r.user, "account_name") + "ENCRYPTION_KEY_SUFFIX";
            String old = decrypt(key, String.valueOf(r.str("old")));
            String fresh = decrypt(key, String.valueOf(r.str("new")));
            if (old == null || fresh == null || fresh.isEmpty() || !old.equals(Accounts.str(r.user, "password"))) {
                return RestServer.status(400, "原密码错误");
            }
            r.user.addProperty("password", fresh);
            JsonObject o = new JsonObject();
            o.addProperty("detail", "Success");
            return RestServer.ok(o);
        });

        s.on("GET", "v3/user/account/quickstart", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : store.where("users", u -> Accounts.str(u, "domain").equals(Accounts.str(r.user, "domain")))) {
                out.add(member(u));
            }
            return s.page(r, out);
        });

        s.on("GET", "v1/user/group", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : store.where("groups", g -> true)) {
                JsonObject o = g.deepCopy();
                JsonArray members = new JsonArray();
                for (JsonElement id : g.getAsJsonArray("members")) {
                    members.add(member(store.byId("users", id.getAsInt())));
                }
                o.add("members", members);
                out.add(o);
            }
            return s.page(r, out);
        });

        s.on("POST", "v3/user/group/bulkupdate", r -> {
            if (!r.user.getAsJsonArray("permissions").contains(new com.google.gson.JsonPrimitive("group"))) {
                return RestServer.status(403, "无权管理分组");
            }
            JsonObject group = store.byId("groups", r.str("group_id"));
            if (group == null) {
                return RestServer.code(40400, new com.google.gson.JsonPrimitive("分组不存在"));
            }
            JsonArray members = group.getAsJsonArray("members");
            for (JsonElement id : Qa.ids(r.json().get("delete"))) {
                members.remove(id);
            }
            for (JsonElement id : Qa.ids(r.json().get("add"))) {
                if (!members.contains(id) && store.byId("users", id.getAsInt()) != null) {
                    members.add(id);
                }
            }
            return RestServer.code(0, new com.google.gson.JsonPrimitive("修改成功"));
        });
    }
}
