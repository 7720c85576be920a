package stubserver.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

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
 * screen sends them), the user's own record (user/userex/), and the admin console: the member
 * list and search, an invited member (v3 user/account/quickstart/, his password sent to his
 * phone), groups and their members (user/group/, user/groupex/, user/group/bulkupdate/), the
 * one-click publish (notification/task/quick-publish/: the content of its kind is made from the
 * name and text or from the library items, and every member of the chosen groups gets a plan of
 * it), the published tasks with their progress (notification/task/, .../process/detail/new/) and
 * the libraries (material/, quiz/exam/, survey/). An admin acts within his own domain and needs
 * the permission of the kind he publishes, and add_user to invite. Also the avatar change (PUT
 * user/userex/ with the uploaded picture's address).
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

    static boolean can(JsonObject user, String permission) {
        return user.getAsJsonArray("permissions").contains(new JsonPrimitive(permission));
    }

    static List<JsonObject> membersOf(Store store, JsonObject admin) {
        return store.where("users", u -> Accounts.str(u, "domain").equals(Accounts.str(admin, "domain")));
    }

    /** A material's media type as the lists read it: 0 video, 1 PDF, 6 HTML, 100 mobile task. */
    static JsonObject material(JsonObject m) {
        JsonObject o = m.deepCopy();
        int category = m.has("category") ? m.get("category").getAsInt() : 0;
        o.addProperty("media_type", "2".equals(Accounts.str(m, "product_line")) ? 100 : category == 4 ? 1 : category == 5 ? 6 : 0);
        return o;
    }

    /** The plan items of a published kind, made from the request's text or library items; null when they are missing. */
    static JsonArray items(Store store, RestServer.Req r, String kind) {
        JsonArray items = new JsonArray();
        String name = r.str("name");
        String text = r.str("content");
        List<JsonObject> picked = new ArrayList<>();
        String library = kind.equals("course") ? "materials" : kind.equals("newexam") ? "exams" : "surveys";
        for (JsonElement id : Qa.ids(r.json().get("items"))) {
            JsonObject o = store.byId(library, id.getAsString());
            if (o != null) {
                picked.add(o);
            }
        }
        JsonObject content = new JsonObject();
        if (kind.equals("notice") || kind.equals("mobiletask") || kind.equals("lightapp")) {
            if (text == null || text.isEmpty()) {
                return null;
            }
            JsonObject record = new JsonObject();
            record.addProperty("title", name);
            record.addProperty(kind.equals("lightapp") ? "url" : kind.equals("notice") ? "content" : "description", text);
            record.addProperty("create_time", Accounts.now());
            if (kind.equals("notice")) {
                record.addProperty("status", 1);
                record.addProperty("praise_num", 0);
                record.addProperty("comment_num", 0);
            } else if (kind.equals("lightapp")) {
                record.addProperty("category", 5);
                record.addProperty("product_line", 0);
                record.addProperty("status", 0);
                record.add("creator", r.user.get("id"));
            }
            store.add(kind.equals("notice") ? "notices" : kind.equals("lightapp") ? "materials" : "mobiletasks", record);
            content.add("id", record.get("id"));
            content.addProperty(kind.equals("mobiletask") ? "title" : "name", name);
            content.addProperty("description", kind.equals("lightapp") ? "" : text);
            if (kind.equals("lightapp")) {
                content.addProperty("url", text);
                content.addProperty("icon", "");
                content.addProperty("share_able", false);
            }
            items.add(item(kind, content));
            return items;
        }
        if (picked.isEmpty()) {
            return null;
        }
        if (kind.equals("course")) {
            // One course of the materials; each chapter is an item, the items share the course's item.
            JsonObject course = new JsonObject();
            course.addProperty("name", name);
            course.addProperty("open", false);
            course.addProperty("big_cover", "");
            course.addProperty("create_time", Accounts.now());
            JsonArray sections = new JsonArray();
            for (JsonObject m : picked) {
                JsonObject section = new JsonObject();
                section.addProperty("id", store.nextId("sections"));
                section.addProperty("order", sections.size());
                section.add("title", m.get("title"));
                section.add("description", m.get("description"));
                section.add("media_type", material(m).get("media_type"));
                section.add("url", m.get("url"));
                sections.add(section);
            }
            course.add("sections", sections);
            store.add("courses", course);
            for (JsonElement e : sections) {
                JsonObject chapter = e.getAsJsonObject().deepCopy();
                chapter.addProperty("ratio", 0);
                chapter.addProperty("status", 1);
                chapter.addProperty("icon", "");
                chapter.addProperty("share_able", false);
                JsonObject c = new JsonObject();
                c.add("id", course.get("id"));
                c.addProperty("name", name);
                c.addProperty("big_cover", "");
                c.add("content", chapter);
                items.add(item("course", c));
            }
            return items;
        }
        for (JsonObject o : picked) {
            JsonObject c = new JsonObject();
            c.add("id", o.get("id"));
            c.add("name", o.get("name"));
            if (kind.equals("newexam")) {
                c.addProperty("is_passed", false);
                c.addProperty("status", 0);
                c.add("left_spent_time", o.get("max_times"));
                c.add("max_times", o.get("max_times"));
                c.add("passmark", o.get("passmark"));
                c.addProperty("score", 0);
                c.add("show_answer", o.get("show_answer"));
                c.addProperty("show_pass", true);
                c.addProperty("show_score", true);
                c.addProperty("exam_result", "");
            } else {
                c.addProperty("survey_result", "");
            }
            items.add(item(kind.equals("newexam") ? "exam" : "survey", c));
        }
        return items;
    }

    static JsonObject item(String type, JsonObject content) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("ratio", 0);
        item.addProperty("status", 1);
        item.add("content", content);
        return item;
    }

    /** A published task as the records read it: kind, creator's name and its learners' progress in extra. */
    static JsonObject record(Store store, JsonObject task) {
        JsonObject o = task.deepCopy();
        JsonObject creator = store.byId("users", Accounts.str(task, "creator"));
        o.addProperty("creater", creator == null ? "" : Accounts.str(creator, "real_name"));
        List<JsonObject> plans = store.where("plans", p -> Accounts.str(p, "task").equals(task.get("id").getAsString()));
        int finish = 0;
        int passed = 0;
        int scores = 0;
        for (JsonObject plan : plans) {
            finish += plan.get("status").getAsInt() == 3 ? 1 : 0;
            boolean allPassed = true;
            for (JsonElement e : plan.getAsJsonArray("content")) {
                JsonObject item = e.getAsJsonObject();
                if ("exam".equals(Accounts.str(item, "type"))) {
                    allPassed &= item.getAsJsonObject("content").get("is_passed").getAsBoolean();
                    scores += item.getAsJsonObject("content").get("score").getAsInt();
                }
            }
            passed += allPassed ? 1 : 0;
        }
        JsonObject extra = new JsonObject();
        extra.addProperty("finish", finish);
        extra.addProperty("total", plans.size());
        extra.addProperty("exam_passed", passed);
        extra.addProperty("exam_total", plans.size());
        extra.addProperty("aver_score", plans.isEmpty() ? 0 : scores / plans.size());
        o.add("extra", extra);
        return o;
    }

    /**
     * The tasks published in the admin's domain as the records read them, newest first, of one
     * kind (child_content_type) or all: an admin's answer to notification/task/ (Tools answers a
     * learner's).
     */
    static RestServer.Reply records(RestServer s, RestServer.Req r) {
        String kind = r.q("child_content_type", null);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : s.store.where("tasks", t -> Accounts.str(t, "domain").equals(Accounts.str(r.user, "domain"))
                && (kind == null || kind.equals(t.getAsJsonObject("child_info").get("child_type").getAsString())))) {
            out.add(record(s.store, t));
        }
        out.sort((a, b) -> Accounts.str(b, "start_time").compareTo(Accounts.str(a, "start_time")));
        return s.page(r, out);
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

        // The admin's members: all of his domain, or those whose name, account or phone holds s.
        s.on("GET", "v1/user/account/search", r -> {
            String q = r.q("s", "");
            return s.page(r, membersOf(store, r.user).stream().filter(u -> Accounts.str(u, "real_name").contains(q)
                    || Accounts.str(u, "account_name").contains(q) || Accounts.str(u, "phone").contains(q))
                    .map(Users::member).collect(java.util.stream.Collectors.toList()));
        });

        // An invited member: his phone is his account, his first password goes to that phone.
        s.on("POST", "v3/user/account/quickstart", r -> {
            if (!can(r.user, "add_user")) {
                return RestServer.code(40300, new JsonPrimitive("没有添加成员的权限"));
            }
            String phone = r.str("phone");
            if (phone == null || phone.isEmpty() || Accounts.findUser(s, phone, Accounts.str(r.user, "domain")) != null) {
                return RestServer.code(40001, new JsonPrimitive("该手机号已是成员"));
            }
            JsonObject u = new JsonObject();
            u.add("domain", r.user.get("domain"));
            u.addProperty("account_name", phone);
            u.addProperty("password", String.format("%06d", new java.util.Random().nextInt(1000000)));
            u.addProperty("real_name", r.str("real_name"));
            u.addProperty("nick_name", r.str("real_name"));
            u.addProperty("icon", "");
            u.addProperty("phone", phone);
            u.addProperty("email", "");
            u.addProperty("org_name", "");
            u.addProperty("role", "1");
            u.addProperty("role_name", "学员");
            u.addProperty("admin", false);
            u.addProperty("use_groups", false);
            u.add("learner_permissions", new JsonArray());
            u.add("permissions", new JsonArray());
            u.add("attributes", new JsonArray());
            store.add("users", u);
            Accounts.send(store, phone, Accounts.str(r.user, "real_name") + "邀请您加入学习，账号：" + phone + "，密码："
                    + Accounts.str(u, "password"));
            return RestServer.code(0, member(u));
        });

        // Groups to publish to, with their number of members.
        s.on("GET", "v1/user/groupex", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : store.where("groups", g -> true)) {
                JsonObject o = new JsonObject();
                o.add("id", g.get("id"));
                o.add("name", g.get("name"));
                o.addProperty("count", g.getAsJsonArray("members").size());
                out.add(o);
            }
            return s.page(r, out);
        });

        s.on("POST", "v1/notification/task/quick-publish", r -> {
            String kind = String.valueOf(r.str("child_content_type"));
            String permission = kind.equals("newexam") ? "exam" : kind;
            if (!java.util.Arrays.asList("course", "mobiletask", "notice", "newexam", "survey", "lightapp").contains(kind)
                    || !can(r.user, permission)) {
                return RestServer.code(40300, new JsonPrimitive("没有发布该类任务的权限"));
            }
            if (r.str("name") == null || r.str("name").trim().isEmpty()) {
                return RestServer.code(40001, new JsonPrimitive("名称不能为空"));
            }
            List<Integer> users = new ArrayList<>();
            for (JsonElement id : Qa.ids(r.json().get("groups"))) {
                JsonObject group = store.byId("groups", id.getAsString());
                for (JsonElement m : group == null ? new JsonArray() : group.getAsJsonArray("members")) {
                    if (!users.contains(m.getAsInt())) {
                        users.add(m.getAsInt());
                    }
                }
            }
            if (users.isEmpty()) {
                return RestServer.code(40001, new JsonPrimitive("请选择有成员的分组"));
            }
            JsonArray items = items(store, r, kind);
            if (items == null) {
                return RestServer.code(40001, new JsonPrimitive("内容不能为空"));
            }
            JsonObject task = new JsonObject();
            task.addProperty("name", r.str("name"));
            task.addProperty("status", 2);
            task.addProperty("start_time", Accounts.now());
            task.add("creator", r.user.get("id"));
            task.add("domain", r.user.get("domain"));
            JsonObject childInfo = new JsonObject();
            childInfo.addProperty("child_type", kind);
            task.add("child_info", childInfo);
            store.add("tasks", task);
            for (int user : users) {
                JsonObject plan = new JsonObject();
                plan.addProperty("user", user);
                plan.addProperty("is_message", kind.equals("notice") || kind.equals("survey") ? 1 : 2);
                plan.add("title", task.get("name"));
                plan.addProperty("plan_type", 1);
                plan.addProperty("status", 1);
                plan.addProperty("ratio", 0);
                plan.addProperty("category", "");
                plan.addProperty("cat_id", "");
                plan.addProperty("task", task.get("id").getAsString());
                plan.addProperty("collect", 0);
                plan.addProperty("plan_settop", 0);
                plan.addProperty("order_control", false);
                plan.addProperty("invalid", false);
                plan.add("depends", new JsonArray());
                plan.add("release_time", task.get("start_time"));
                plan.addProperty("expired_time", "2099-12-31 23:59:59");
                plan.add("last_update_time", task.get("start_time"));
                plan.addProperty("finish_time", "");
                JsonArray content = items.deepCopy();
                // An item id per user task; the chapters of one course share theirs and have their own usertask_id.
                int courseItem = store.nextId("usertasks");
                for (JsonElement e : content) {
                    JsonObject item = e.getAsJsonObject();
                    item.addProperty("id", kind.equals("course") ? courseItem : store.nextId("usertasks"));
                    if (kind.equals("course")) {
                        item.getAsJsonObject("content").getAsJsonObject("content").addProperty("usertask_id", store.nextId("usertasks"));
                    }
                }
                plan.add("content", content);
                store.add("plans", plan);
            }
            return RestServer.code(0, record(store, task));
        });

        // A task's progress: each learner with his plan's ratio and status.
        s.on("GET", "v1/notification/task/process/detail/new", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject plan : store.where("plans", p -> Accounts.str(p, "task").equals(r.q("task_id", "")))) {
                JsonObject row = new JsonObject();
                row.add("user", member(store.byId("users", plan.get("user").getAsInt())));
                row.add("ratio", plan.get("ratio"));
                row.add("status", plan.get("status"));
                row.add("finish_time", plan.get("finish_time"));
                out.add(row);
            }
            return s.page(r, out);
        });

        // The material library: category (1 video, 4 PDF, 5 HTML) or product_line (2 mobile tasks), newest first.
        s.on("GET", "v1/material", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : store.where("materials", m -> r.q("category", Accounts.str(m, "category")).equals(Accounts.str(m, "category"))
                    && r.q("product_line", "0").equals(Accounts.str(m, "product_line").isEmpty() ? "0" : Accounts.str(m, "product_line")))) {
                out.add(material(m));
            }
            out.sort((a, b) -> Accounts.str(b, "create_time").compareTo(Accounts.str(a, "create_time")));
            return s.page(r, out);
        });

        // The exam and survey libraries (exams without their answers).
        s.on("GET", "v1/quiz/exam", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject e : store.where("exams", e -> true)) {
                JsonObject o = e.deepCopy();
                o.remove("questions");
                out.add(o);
            }
            return s.page(r, out);
        });

        s.on("GET", "v1/survey", r -> s.page(r, store.where("surveys", e -> true)));
    }
}
