package stubserver.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the platform's task calls: a user's plans (task groups) with their items, paged by
 * status, category and message flag; one plan; progress reports (notification/user-task/<id>/)
 * that move an item's, its plan's ratio and status; collections; the task categories; the badge
 * counts; notices with their comments and praise; the live-course key. A plan is stored in
 * the shape the task list reads: {id, user, is_message, title, status (1 not started, 2 going,
 * 3 done, 4 expired), ratio, category, cat_id, collect, content: [{id, type, ratio, content:
 * {..., content: chapter}}]};
 * each chapter of a course is one item, the items of one course share the item id. A finished
 * plan earns 10 learning points.
 */
class Tasks {

    static List<JsonObject> plansOf(Store store, JsonObject user) {
        return store.where("plans", p -> p.get("user").getAsInt() == user.get("id").getAsInt());
    }

    static boolean statusMatches(JsonObject plan, String statusType) {
        int status = plan.get("status").getAsInt();
        switch (statusType) {
            case "1":
                return status == 1 || status == 2;
            case "3":
                return status == 3;
            case "4":
                return status == 4;
            default:
                return true;
        }
    }

    static List<JsonObject> filter(Store store, RestServer.Req r, boolean collected) {
        String isMessage = r.q("is_message", null);
        String statusType = r.q("status_type", "0");
        String cat = r.q("cat_id", null);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : plansOf(store, r.user)) {
            if ((isMessage == null || isMessage.equals(p.get("is_message").getAsString()))
                    && statusMatches(p, statusType) && (cat == null || cat.equals(Accounts.str(p, "cat_id")))
                    && (!collected || p.get("collect").getAsInt() == 1)) {
                list.add(p);
            }
        }
        String order = r.q("order", "-release_time");
        String key = order.replace("-", "");
        list.sort((a, b) -> (order.startsWith("-") ? -1 : 1) * Accounts.str(a, key).compareTo(Accounts.str(b, key)));
        return list;
    }

    /** Sets the progress of the item or chapter with this user-task id and recomputes its course and plan. */
    static JsonObject report(Store store, JsonObject plan, String id, int ratio) {
        JsonArray items = plan.getAsJsonArray("content");
        String courseId = null;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject content = item.getAsJsonObject("content");
            JsonObject chapter = content == null ? null : content.getAsJsonObject("content");
            if (chapter != null && id.equals(Accounts.str(chapter, "usertask_id"))) {
                chapter.addProperty("ratio", Math.max(ratio, chapter.get("ratio").getAsInt()));
                courseId = item.get("id").getAsString();
            } else if (chapter == null && id.equals(item.get("id").getAsString())) {
                item.addProperty("ratio", Math.max(ratio, item.get("ratio").getAsInt()));
                courseId = id;
            }
        }
        if (courseId == null) {
            return null;
        }
        // A course's ratio is the mean of its chapters; the plan's the mean of its items.
        Map<String, int[]> sums = new LinkedHashMap<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject content = item.getAsJsonObject("content");
            JsonObject chapter = content == null ? null : content.getAsJsonObject("content");
            int[] s = sums.computeIfAbsent(item.get("id").getAsString(), k -> new int[2]);
            s[0] += chapter != null ? chapter.get("ratio").getAsInt() : item.get("ratio").getAsInt();
            s[1]++;
        }
        int total = 0;
        for (JsonElement e : items) {
            int[] s = sums.get(e.getAsJsonObject().get("id").getAsString());
            e.getAsJsonObject().addProperty("ratio", s[0] / s[1]);
        }
        for (int[] s : sums.values()) {
            total += s[0] / s[1];
        }
        int planRatio = total / sums.size();
        plan.addProperty("ratio", planRatio);
        plan.addProperty("last_update_time", Accounts.now());
        if (planRatio >= 100 && plan.get("status").getAsInt() < 3) {
            plan.addProperty("status", 3);
            plan.addProperty("finish_time", Accounts.now());
            // A finished plan earns its user the learning points.
            JsonObject point = new JsonObject();
            point.add("user", plan.get("user"));
            point.addProperty("type", "学习");
            point.addProperty("detail", "完成任务：" + Accounts.str(plan, "title"));
            point.addProperty("point", 10);
            point.addProperty("create_time", Accounts.now());
            store.add("points", point);
        } else if (planRatio > 0 && plan.get("status").getAsInt() == 1) {
            plan.addProperty("status", 2);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        reply.addProperty("ratio", ratio);
        return reply;
    }

    static void register(final RestServer s) {
        final Store store = s.store;

        s.on("GET", "v2/notification/learner/usertask/ongoing-plan", r -> s.page(r, filter(store, r, false)));

        s.on("GET", "v2/notification/learner/usertask/ongoing-plan/(\\d+)", r -> {
            JsonObject plan = store.first("plans", p -> p.get("id").getAsString().equals(r.arg(1))
                    && p.get("user").getAsInt() == r.user.get("id").getAsInt());
            return plan == null ? RestServer.status(404, "未找到。") : RestServer.ok(plan);
        });

        s.on("GET", "v1/notification/learner/usertask/collection/plan", r -> s.page(r, filter(store, r, true)));

        s.on("POST", "v1/notification/learner/usertask/collection/plan", r -> {
            JsonObject plan = store.first("plans", p -> p.get("id").getAsString().equals(r.str("task_id"))
                    && p.get("user").getAsInt() == r.user.get("id").getAsInt());
            if (plan == null) {
                return RestServer.status(404, "未找到。");
            }
            plan.addProperty("collect", "1".equals(r.str("type")) ? 1 : 0);
            return RestServer.code(0, plan);
        });

        s.on("PUT", "v1/notification/user-task/([^/]+)", r -> {
            int ratio = (int) Double.parseDouble(r.str("ratio"));
            for (JsonObject plan : plansOf(store, r.user)) {
                JsonObject reply = report(store, plan, r.arg(1), ratio);
                if (reply != null) {
                    return RestServer.ok(reply);
                }
            }
            return RestServer.status(404, "未找到。");
        });

        // Categories of the user's plans in the asked status (content_type=plan), or of the news.
        s.on("GET", "v1/course/category/new", r -> {
            Map<String, JsonObject> cats = new LinkedHashMap<>();
            for (JsonObject p : filter(store, r, false)) {
                JsonObject c = store.byId("categories", Accounts.str(p, "cat_id"));
                if (c != null) {
                    cats.put(c.get("id").getAsString(), c);
                }
            }
            return s.page(r, new ArrayList<>(cats.values()));
        });

        s.on("GET", "v2/notification/learner/homepage/info/new", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("task_count", plansOf(store, r.user).stream()
                    .filter(p -> statusMatches(p, "1") && p.get("is_message").getAsInt() == 2).count());
            o.addProperty("message_count", plansOf(store, r.user).stream()
                    .filter(p -> statusMatches(p, "1") && p.get("is_message").getAsInt() == 1).count());
            return RestServer.ok(o);
        });

        s.on("GET", "v1/survey/notice/(\\d+)", r -> {
            JsonObject notice = store.byId("notices", r.arg(1));
            return notice == null ? RestServer.status(404, "未找到。") : RestServer.ok(notice);
        });

        // A notice's comments (query notice=<id>) and praise, counted on the notice.
        s.on("GET", "v1/survey/notice/comment", r -> s.page(r, store.where("notice_comments",
                c -> Accounts.str(c, "notice").equals(r.q("notice", "")))));

        s.on("POST", "v1/survey/notice/comment", r -> {
            JsonObject notice = store.byId("notices", r.str("notice"));
            if (notice == null) {
                return RestServer.status(400, "通知不存在");
            }
            JsonObject c = new JsonObject();
            c.add("notice", notice.get("id"));
            c.addProperty("task", r.q("task", ""));
            c.addProperty("content", r.str("content"));
            c.addProperty("create_time", Accounts.now());
            c.add("user_info", Qa.owner(r.user));
            store.add("notice_comments", c);
            notice.addProperty("comment_num", store.where("notice_comments", o -> o.get("notice").equals(notice.get("id"))).size());
            return RestServer.code(0, c);
        });

        s.on("POST", "v1/survey/notice/praise", r -> {
            JsonObject notice = store.byId("notices", r.str("notice"));
            if (notice == null) {
                return RestServer.status(400, "通知不存在");
            }
            if (store.first("notice_praises", p -> p.get("notice").equals(notice.get("id")) && p.get("user").equals(r.user.get("id"))) == null) {
                JsonObject p = new JsonObject();
                p.add("notice", notice.get("id"));
                p.add("user", r.user.get("id"));
                store.add("notice_praises", p);
            }
            notice.addProperty("praise_num", store.where("notice_praises", o -> o.get("notice").equals(notice.get("id"))).size());
            return RestServer.code(0, notice);
        });

        s.on("GET", "v1/livecourse/key", r -> {
            JsonObject detail = new JsonObject();
            detail.addProperty("key", UUID.nameUUIDFromBytes(("live" + r.user.get("id")).getBytes()).toString().replace("-", ""));
            return RestServer.code(0, detail);
        });
    }
}
