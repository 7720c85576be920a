package stubserver.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's Q&A calls (v2 social/plane/...): questions ("planes") by subject,
 * the user's own, followed, answered and @-ed questions, one question, its answers ("discuss"),
 * asking, answering, editing, deleting, approving, following, the experts ("subjects"), the
 * search, the groups a question may go to, the new messages (unread answers to the user's
 * questions, praise on his answers not yet seen) and their count. Text holding a word of the
 * seed's "sensitive_words" is refused with code 40201.
 */
class Qa {

    static JsonObject owner(JsonObject user) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "real_name", "account_name", "icon", "org_name"}) {
            o.add(k, user.get(k));
        }
        return o;
    }

    /** The author of a question or an answer: the app knows him (and tells its own) by his ue_id. */
    static JsonObject author(JsonObject user) {
        JsonObject o = owner(user);
        o.add("id", user.get("ue_id"));
        return o;
    }

    static boolean sensitive(Store store, String... texts) {
        for (JsonElement w : store.all("sensitive_words")) {
            for (String t : texts) {
                if (t != null && t.contains(w.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    static int id(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    static List<JsonObject> discusses(Store store, JsonObject plane) {
        return store.where("discusses", d -> id(d, "plane") == id(plane, "id"));
    }

    static boolean concerns(Store store, JsonObject plane, JsonObject user) {
        return store.first("concerns", c -> id(c, "plane") == id(plane, "id") && id(c, "user") == id(user, "id")) != null;
    }

    /** A question as the viewer sees it. */
    static JsonObject planeInfo(Store store, JsonObject plane, JsonObject viewer) {
        JsonObject o = plane.deepCopy();
        o.add("owner_info", author(store.byId("users", plane.get("owner").getAsInt())));
        JsonArray subjects = new JsonArray();
        boolean at = false;
        for (JsonElement e : plane.getAsJsonArray("subjects")) {
            JsonObject subject = store.byId("subjects", e.getAsInt());
            if (subject != null) {
                subjects.add(subject);
            }
            at |= e.getAsInt() == id(viewer, "id");
        }
        o.add("subjects", subjects);
        o.addProperty("is_at", at);
        o.addProperty("concern", concerns(store, plane, viewer));
        o.addProperty("discuss_count", discusses(store, plane).size());
        o.addProperty("concern_count", store.where("concerns", c -> id(c, "plane") == id(plane, "id")).size());
        return o;
    }

    /** The viewer's answers to a question. */
    static List<JsonObject> answersOf(Store store, JsonObject plane, JsonObject viewer) {
        return store.where("discusses", d -> id(d, "plane") == id(plane, "id") && id(d, "user") == id(viewer, "id"));
    }

    /** A list row: the question and what is new on it for the viewer (answers to his own question, praise on his answers). */
    static JsonObject row(Store store, JsonObject plane, JsonObject viewer) {
        JsonObject o = new JsonObject();
        o.add("id", plane.get("id"));
        o.add("plane", plane.get("id"));
        boolean own = id(plane, "owner") == id(viewer, "id");
        int unread = own ? discusses(store, plane).size() - plane.get("read_count").getAsInt() : 0;
        int praise = 0;
        for (JsonObject d : answersOf(store, plane, viewer)) {
            praise += d.getAsJsonArray("approvers").size() - (d.has("read_up") ? d.get("read_up").getAsInt() : 0);
        }
        o.addProperty("type", own ? 1 : concerns(store, plane, viewer) ? 2 : 3);
        o.addProperty("new_messages_num", unread);
        o.addProperty("new_answer_num", unread);
        o.addProperty("new_praise_num", praise);
        o.add("plane_info", planeInfo(store, plane, viewer));
        return o;
    }

    /** A question as the find list and the search show it: its fields at the top, with what is new on it. */
    static JsonObject found(Store store, JsonObject plane, JsonObject viewer) {
        JsonObject r = row(store, plane, viewer);
        JsonObject o = r.remove("plane_info").getAsJsonObject();
        o.add("new_messages_num", r.get("new_messages_num"));
        o.add("new_praise_num", r.get("new_praise_num"));
        return o;
    }

    static JsonObject discussJson(Store store, JsonObject d, JsonObject viewer) {
        JsonObject o = d.deepCopy();
        o.remove("approvers");
        o.add("user_info", author(store.byId("users", d.get("user").getAsInt())));
        o.addProperty("up_number", d.getAsJsonArray("approvers").size());
        o.addProperty("has_approved", d.getAsJsonArray("approvers").contains(viewer.get("id")));
        return o;
    }

    /** Rows (or, for the find list, questions as found) of the given questions, the last updated first. */
    static List<JsonObject> rows(Store store, List<JsonObject> planes, JsonObject viewer, boolean find) {
        planes.sort((a, b) -> Accounts.str(b, "last_update_time").compareTo(Accounts.str(a, "last_update_time")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : planes) {
            out.add(find ? found(store, p, viewer) : row(store, p, viewer));
        }
        return out;
    }

    static JsonArray ids(JsonElement e) {
        JsonArray a = new JsonArray();
        if (e != null && e.isJsonArray()) {
            a = e.getAsJsonArray();
        } else if (e != null && !e.isJsonNull()) {
            for (String id : e.getAsString().replaceAll("[\\[\\]\\s\"]", "").split(",")) {
                if (!id.isEmpty()) {
                    a.add(Integer.parseInt(id));
                }
            }
        }
        return a;
    }

    static void register(final RestServer s) {
        final Store store = s.store;
        final String v = "v2/social/plane";

        s.on("GET", v, r -> {
            String subject = r.q("subject_id", null);
            boolean other = "1".equals(r.q("other", null));
            String q = r.q("q", "");
            return s.page(r, rows(store, store.where("planes", p -> (subject == null || ids(p.get("subjects")).contains(new com.google.gson.JsonPrimitive(Integer.parseInt(subject))))
                    && (!other || p.getAsJsonArray("subjects").size() == 0)
                    && (Accounts.str(p, "title").contains(q) || Accounts.str(p, "content").contains(q))), r.user, true));
        });

        s.on("POST", v, r -> {
            if (sensitive(store, r.str("title"), r.str("content"))) {
                return RestServer.code(40201, null);
            }
            JsonObject p = new JsonObject();
            p.add("owner", r.user.get("id"));
            p.addProperty("title", r.str("title"));
            p.addProperty("content", r.str("content") == null ? "" : r.str("content"));
            p.add("images", new JsonArray());
            p.add("subjects", ids(r.json().get("subjects")));
            p.add("groups", ids(r.json().get("groups")));
            p.addProperty("set_top", false);
            p.addProperty("create_time", Accounts.now());
            p.addProperty("last_update_time", Accounts.now());
            p.addProperty("read_count", 0);
            store.add("planes", p);
            return RestServer.code(0, planeInfo(store, p, r.user));
        });

        s.on("GET", v + "/(\\d+)", r -> {
            JsonObject p = store.byId("planes", r.arg(1));
            if (p == null) {
                return RestServer.status(404, "未找到。");
            }
            if (id(p, "owner") == id(r.user, "id")) {
                p.addProperty("read_count", discusses(store, p).size());
            }
            for (JsonObject d : answersOf(store, p, r.user)) {
                d.addProperty("read_up", d.getAsJsonArray("approvers").size());
            }
            return RestServer.ok(planeInfo(store, p, r.user));
        });

        s.on("PUT", v + "/(\\d+)", r -> {
            JsonObject p = store.byId("planes", r.arg(1));
            if (p == null || id(p, "owner") != id(r.user, "id")) {
                return RestServer.status(403, "无权修改");
            }
            if (sensitive(store, r.str("title"), r.str("content"))) {
                return RestServer.code(40201, null);
            }
            p.addProperty("title", r.str("title"));
            p.addProperty("content", r.str("content") == null ? "" : r.str("content"));
            p.add("subjects", ids(r.json().get("subjects")));
            p.addProperty("last_update_time", Accounts.now());
            return RestServer.code(0, planeInfo(store, p, r.user));
        });

        s.on("GET", v + "/(relation/)?detail/(\\d+)", r -> {
            JsonObject p = store.byId("planes", r.arg(2));
            return p == null ? RestServer.status(404, "未找到。") : RestServer.ok(r.arg(1) == null ? found(store, p, r.user) : row(store, p, r.user));
        });

        // The user's questions: type 1 asked, 2 followed, 3 answered; answer=1 those he is asked to answer.
        s.on("GET", v + "/relation", r -> {
            String type = r.q("type", null);
            boolean asked = "1".equals(r.q("answer", null));
            int me = id(r.user, "id");
            return s.page(r, rows(store, store.where("planes", p -> asked ? ids(p.get("subjects")).contains(r.user.get("id"))
                    : "2".equals(type) ? concerns(store, p, r.user)
                    : "3".equals(type) ? discusses(store, p).stream().anyMatch(d -> id(d, "user") == me)
                    : id(p, "owner") == me), r.user, false));
        });

        s.on("POST", v + "/relation", r -> {
            JsonObject p = store.byId("planes", r.str("plane"));
            if (p == null) {
                return RestServer.status(400, "问题不存在");
            }
            if (!concerns(store, p, r.user)) {
                JsonObject c = new JsonObject();
                c.add("user", r.user.get("id"));
                c.add("plane", p.get("id"));
                store.add("concerns", c);
            }
            return RestServer.code(0, planeInfo(store, p, r.user));
        });

        s.on("DELETE", v + "/relation/(\\d+)", r -> {
            JsonObject c = store.first("concerns", o -> o.get("plane").getAsString().equals(r.arg(1)) && id(o, "user") == id(r.user, "id"));
            if (c != null) {
                store.remove("concerns", c);
            }
            return RestServer.code(0, null);
        });

        s.on("GET", v + "/relation/new-message", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject row : rows(store, store.where("planes", p -> true), r.user, false)) {
                if (row.get("new_answer_num").getAsInt() > 0 || row.get("new_praise_num").getAsInt() > 0) {
                    out.add(row);
                }
            }
            return s.page(r, out);
        });

        s.on("GET", v + "/news", r -> {
            int count = 0;
            for (JsonObject row : rows(store, store.where("planes", p -> true), r.user, false)) {
                count += row.get("new_answer_num").getAsInt() + row.get("new_praise_num").getAsInt();
            }
            JsonObject o = new JsonObject();
            o.addProperty("count", count);
            return RestServer.ok(o);
        });

        s.on("GET", v + "/subject", r -> s.page(r, store.where("subjects", o -> true)));

        s.on("GET", v + "/discuss", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject d : store.where("discusses", d -> d.get("plane").getAsString().equals(r.q("plane", "")))) {
                out.add(discussJson(store, d, r.user));
            }
            return s.page(r, out);
        });

        s.on("POST", v + "/discuss", r -> {
            JsonObject p = store.byId("planes", r.str("plane"));
            if (p == null) {
                return RestServer.status(400, "问题不存在");
            }
            if (sensitive(store, r.str("content"))) {
                return RestServer.code(40201, null);
            }
            JsonObject d = new JsonObject();
            d.add("plane", p.get("id"));
            d.add("user", r.user.get("id"));
            d.addProperty("content", r.str("content"));
            d.addProperty("set_top", false);
            d.addProperty("create_time", Accounts.now());
            d.add("approvers", new JsonArray());
            store.add("discusses", d);
            p.addProperty("last_update_time", Accounts.now());
            if (id(p, "owner") == id(r.user, "id")) {
                p.addProperty("read_count", p.get("read_count").getAsInt() + 1);
            }
            return RestServer.code(0, discussJson(store, d, r.user));
        });

        s.on("PUT", v + "/discuss/(\\d+)", r -> {
            JsonObject d = store.byId("discusses", r.arg(1));
            if (d == null) {
                return RestServer.status(404, "未找到。");
            }
            JsonArray approvers = d.getAsJsonArray("approvers");
            if (Boolean.parseBoolean(r.str("approve")) && !approvers.contains(r.user.get("id"))) {
                approvers.add(r.user.get("id"));
            }
            return RestServer.code(0, discussJson(store, d, r.user));
        });

        s.on("PUT", v + "/owner/discuss/(\\d+)", r -> {
            JsonObject d = store.byId("discusses", r.arg(1));
            if (d == null || id(d, "user") != id(r.user, "id")) {
                return RestServer.status(403, "无权修改");
            }
            if (sensitive(store, r.str("content"))) {
                return RestServer.code(40201, null);
            }
            d.addProperty("content", r.str("content"));
            return RestServer.code(0, discussJson(store, d, r.user));
        });

        s.on("DELETE", v + "/owner/discuss/(\\d+)", r -> {
            JsonObject d = store.byId("discusses", r.arg(1));
            if (d == null || id(d, "user") != id(r.user, "id")) {
                return RestServer.status(403, "无权删除");
            }
            store.remove("discusses", d);
            return RestServer.code(0, null);
        });

        // Deletes by id list: answers (admin), questions (the owner's own, or any for an admin).
        RestServer.Handler delete = r -> {
            boolean admin = r.path.contains("/admin/") && r.user.get("admin").getAsBoolean();
            boolean planes = r.path.endsWith("planes");
            if (r.path.contains("/admin/") && !admin) {
                return RestServer.status(403, "无权删除");
            }
            for (JsonElement e : r.body.getAsJsonArray()) {
                JsonObject o = store.byId(planes ? "planes" : "discusses", e.getAsString());
                if (o != null && (admin || id(o, "owner") == id(r.user, "id"))) {
                    store.remove(planes ? "planes" : "discusses", o);
                }
            }
            return RestServer.code(0, null);
        };
        s.on("POST", "v1/social/admin/del/discuss", delete);
        s.on("POST", "v1/social/admin/del/planes", delete);
        s.on("POST", "v1/social/owner/del/planes", delete);

        // The groups a question may go to (the company's groups).
        s.on("GET", "v1/user/groupex/user", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : store.where("groups", g -> true)) {
                JsonObject o = new JsonObject();
                o.add("id", g.get("id"));
                o.add("name", g.get("name"));
                out.add(o);
            }
            return s.page(r, out);
        });
    }
}
