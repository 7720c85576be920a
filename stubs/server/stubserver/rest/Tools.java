package stubserver.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the platform's remaining "Me"-side calls: the tools tab (toolkit/tool, clicks, the
 * new-tool dot), points (statistic/points/...: score, rank and ranked users, records, types, ranking, rules),
 * the company's service term (company/expired_time/), upload tokens (util/uptoken/), material
 * and mobile-task work submissions, and the video transcode check; the learner's mobile tasks
 * (notification/task/, the plans whose item is of the asked type; an admin gets the tasks
 * published in his domain, Users.records) and one mobile task with the
 * works handed in for it (notification/mobiletaskdetail/<id>/). A work handed in completes the
 * learner's item of the task.
 */
class Tools {

    static double score(Store store, JsonElement user) {
        double sum = 0;
        for (JsonObject p : store.where("points", p -> p.get("user").equals(user))) {
            sum += p.get("point").getAsDouble();
        }
        return sum;
    }

    /** Users by score, best first, as ranking rows. */
    static List<JsonObject> ranking(Store store) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.all("users")) {
            JsonObject u = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.add("user", u.get("id"));
            row.add("user_name", u.get("real_name"));
            row.addProperty("score", score(store, u.get("id")));
            rows.add(row);
        }
        rows.sort((a, b) -> Double.compare(b.get("score").getAsDouble(), a.get("score").getAsDouble()));
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("rank", i + 1);
        }
        return rows;
    }

    static void register(final RestServer s) {
        final Store store = s.store;

        // Listing the tools marks them seen; the dot shows while a tool is unseen.
        s.on("GET", "v1/toolkit/tool", r -> {
            JsonArray seen = new JsonArray();
            for (JsonElement t : store.all("tools")) {
                seen.add(t.getAsJsonObject().get("id"));
            }
            r.user.add("seen_tools", seen);
            return s.page(r, store.where("tools", t -> true));
        });

        s.on("GET", "v1/toolkit/tool/check-status", r -> {
            JsonArray seen = r.user.has("seen_tools") ? r.user.getAsJsonArray("seen_tools") : new JsonArray();
            JsonObject o = new JsonObject();
            o.addProperty("updated", !store.where("tools", t -> !seen.contains(t.get("id"))).isEmpty());
            return RestServer.ok(o);
        });

        s.on("POST", "v1/toolkit/tool/click", r -> {
            JsonObject tool = store.byId("tools", r.str("id"));
            if (tool == null) {
                return RestServer.status(400, "工具不存在");
            }
            tool.addProperty("click_num", tool.get("click_num").getAsInt() + 1);
            return RestServer.code(0, tool);
        });

        s.on("GET", "v1/statistic/points", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("score", score(store, r.user.get("id")));
            o.addProperty("rank", ranking(store).stream().filter(x -> x.get("user").equals(r.user.get("id"))).findFirst().get().get("rank").getAsString());
            o.addProperty("total_count", ranking(store).size());
            return RestServer.ok(o);
        });

        s.on("GET", "v1/statistic/points/detail", r -> {
            String type = r.q("type", null);
            String from = r.q("create_time_start", "");
            String to = r.q("create_time_end", null);
            String user = r.q("user", r.user.get("id").getAsString());
            List<JsonObject> list = store.where("points", p -> p.get("user").getAsString().equals(user)
                    && (type == null || type.equals(Accounts.str(p, "type"))) && Accounts.str(p, "create_time").compareTo(from) >= 0
                    && (to == null || Accounts.str(p, "create_time").substring(0, 10).compareTo(to) <= 0));
            list.sort((a, b) -> Accounts.str(b, "create_time").compareTo(Accounts.str(a, "create_time")));
            return s.page(r, list);
        });

        s.on("GET", "v1/statistic/points/type", r -> {
            JsonObject o = new JsonObject();
            for (JsonElement t : store.all("point_types")) {
                o.add(t.getAsJsonObject().get("id").getAsString(), t.getAsJsonObject().get("name"));
            }
            return RestServer.ok(o);
        });

        s.on("GET", "v1/statistic/points/list", r -> {
            List<JsonObject> rows = ranking(store);
            JsonArray top = new JsonArray();
            JsonArray around = new JsonArray();
            for (int i = 0; i < rows.size(); i++) {
                if (i < 30) {
                    top.add(rows.get(i));
                }
                if (rows.get(i).get("user").equals(r.user.get("id"))) {
                    for (int j = Math.max(0, i - 2); j <= Math.min(rows.size() - 1, i + 2); j++) {
                        around.add(rows.get(j));
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.add("around_me", around);
            o.add("rank_detail", top);
            return RestServer.ok(o);
        });

        // The points each action earns, by action key (index 0; for a task type 1 late, 2 on time, 3 done).
        s.on("GET", "v1/statistic/points/rules", r -> {
            JsonObject o = new JsonObject();
            for (JsonObject rule : store.where("point_rules", p -> true)) {
                o.add(rule.get("key").getAsString(), rule.get("points"));
            }
            return RestServer.ok(o);
        });

        // The company's service term: 0 running, 1 ends within 30 days, 3 ended.
        s.on("GET", "v1/company/expired_time", r -> {
            JsonObject company = store.first("companies", c -> c.get("domain").getAsString().equalsIgnoreCase(r.q("domain", "")));
            if (company == null) {
                return RestServer.status(400, "企业不存在");
            }
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long left = f.parse(company.get("expired_time").getAsString()).getTime() - new Date().getTime();
            JsonObject detail = new JsonObject();
            detail.addProperty("status", left < 0 ? 3 : left < 30L * 24 * 3600 * 1000 ? 1 : 0);
            for (String key : new String[]{"renew_status", "expired_time", "manage_name", "manage_phone"}) {
                detail.add(key, company.get(key));
            }
            return RestServer.code(0, detail);
        });

        s.on("GET", "v1/util/uptoken", r -> {
            JsonObject detail = new JsonObject();
            detail.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            detail.addProperty("domain", s.baseUrl() + "files/");
            detail.addProperty("upload_url", s.baseUrl() + "upload/");
            return RestServer.code(0, detail);
        });

        s.on("POST", "v1/material", r -> keep(store, "materials", "creator", r));
        s.on("POST", "v1/social/sharenotice", r -> keep(store, "shares", "user", r));
        s.on("POST", "v1/mobile/mobiletaskwork", r -> {
            RestServer.Reply reply = keep(store, "mobiletask_works", "user", r);
            for (JsonObject plan : Tasks.plansOf(store, r.user)) {
                if (Tasks.report(store, plan, String.valueOf(r.str("usertask")), 100) != null) {
                    break;
                }
            }
            return reply;
        });

        s.on("GET", "v1/notification/task", r -> {
            if (r.user.get("admin").getAsBoolean()) {
                return Users.records(s, r);
            }
            String type = r.q("child_content_type", null);
            List<JsonObject> list = store.where("plans", p -> p.get("user").equals(r.user.get("id")) && (type == null
                    || type.equals(Accounts.str(p.getAsJsonArray("content").get(0).getAsJsonObject(), "type"))));
            list.sort((a, b) -> Accounts.str(b, "release_time").compareTo(Accounts.str(a, "release_time")));
            return s.page(r, list);
        });

        // The works of all learners, the newest first, each with its author, cover and conf file.
        s.on("GET", "v1/notification/mobiletaskdetail/(\\d+)", r -> {
            JsonObject task = null;
            for (JsonObject plan : store.where("plans", p -> true)) {
                for (JsonElement item : plan.getAsJsonArray("content")) {
                    JsonObject content = item.getAsJsonObject().getAsJsonObject("content");
                    if ("mobiletask".equals(Accounts.str(item.getAsJsonObject(), "type")) && r.arg(1).equals(Accounts.str(content, "id"))) {
                        task = content;
                    }
                }
            }
            if (task == null) {
                return RestServer.status(404, "未找到。");
            }
            JsonObject o = task.deepCopy();
            JsonArray works = new JsonArray();
            List<JsonObject> handedIn = store.where("mobiletask_works", w -> r.arg(1).equals(Accounts.str(w, "mtask")));
            for (int i = handedIn.size() - 1; i >= 0; i--) {
                JsonObject w = handedIn.get(i);
                JsonObject row = new JsonObject();
                row.add("id", w.get("id"));
                row.add("user_name", store.byId("users", w.get("user").getAsString()).get("real_name"));
                row.add("create_time", w.get("create_time"));
                row.add("big_cover", w.get("big_cover"));
                JsonObject material = store.byId("materials", Accounts.str(w, "work_resources"));
                row.addProperty("url", material == null ? "" : Accounts.str(material, "url"));
                works.add(row);
            }
            o.add("works", works);
            return RestServer.ok(o);
        });

        // No transcoded copies here: items holds the original only, so the player plays it as is.
        s.on("GET", "v1/material/transcode-status", r -> {
            JsonObject detail = new JsonObject();
            JsonArray items = new JsonArray();
            JsonObject item = new JsonObject();
            item.addProperty("key", r.q("url", ""));
            items.add(item);
            detail.add("items", items);
            detail.addProperty("res_domain", s.baseUrl() + "files/");
            return RestServer.code(0, detail);
        });
    }

    /** Stores the body sent, with its sender under userKey and the time. */
    static RestServer.Reply keep(Store store, String collection, String userKey, RestServer.Req r) {
        JsonObject record = r.json().deepCopy();
        record.add(userKey, r.user.get("id"));
        record.addProperty("create_time", Accounts.now());
        store.add(collection, record);
        return RestServer.ok(record);
    }
}
