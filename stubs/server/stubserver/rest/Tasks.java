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
 * counts; notices with their comments, praise and the learner's answer; the live-course key and
 * replays; the "applysystem" sign-ins; the search over the user's notices and courses, the news
 * and the questions. A plan is stored in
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

    /** The item of this type and content id in the user's plan of this task. */
    static JsonObject item(Store store, JsonObject user, String task, String type, String contentId) {
        for (JsonObject plan : plansOf(store, user)) {
            if (Accounts.str(plan, "task").equals(task)) {
                for (JsonElement e : plan.getAsJsonArray("content")) {
                    JsonObject item = e.getAsJsonObject();
                    if (type.equals(Accounts.str(item, "type"))
                            && item.getAsJsonObject("content").get("id").getAsString().equals(contentId)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    static JsonObject attendOf(Store store, JsonObject user, String applysystem, String task) {
        return store.first("attends", a -> Accounts.str(a, "applysystem").equals(applysystem)
                && Accounts.str(a, "task").equals(task) && a.get("user").equals(user.get("id")));
    }

    /**
     * Search rows as the search list reads them (type plane, notice, news or course): a notice with its
     * plan's task, plan id, status and the item's progress; a course of a plan with its chapters.
     */
    static List<JsonObject> search(Store store, JsonObject user, String q) {
        List<JsonObject> rows = new ArrayList<>();
        Map<String, JsonObject> courses = new LinkedHashMap<>();
        for (JsonObject plan : plansOf(store, user)) {
            for (JsonElement e : plan.getAsJsonArray("content")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject content = item.getAsJsonObject("content");
                String name = Accounts.str(content, "name");
                if ("notice".equals(Accounts.str(item, "type")) && name.contains(q)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("type", "notice");
                    row.add("id", content.get("id"));
                    row.addProperty("name", name);
                    row.add("notice_result", content.get("notice_result"));
                    row.add("usertask_id", item.get("id"));
                    row.add("ratio", item.get("ratio"));
                    for (String k : new String[] {"task", "status", "plan_type", "expired_time"}) {
                        row.add(k, plan.get(k));
                    }
                    row.add("task_id", plan.get("id"));
                    rows.add(row);
                } else if ("course".equals(Accounts.str(item, "type")) && name.contains(q)) {
                    JsonObject row = courses.get(item.get("id").getAsString());
                    if (row == null) {
                        row = new JsonObject();
                        row.addProperty("type", "course");
                        row.add("id", content.get("id"));
                        row.addProperty("name", name);
                        row.add("image", content.get("big_cover"));
                        row.add("expired_time", plan.get("expired_time"));
                        row.add("content", new JsonArray());
                        courses.put(item.get("id").getAsString(), row);
                        rows.add(row);
                    }
                    row.getAsJsonArray("content").add(content.get("content"));
                }
            }
        }
        for (JsonObject n : store.where("news", n -> Accounts.str(n, "name").contains(q))) {
            JsonObject row = n.deepCopy();
            row.addProperty("type", "news");
            rows.add(row);
        }
        for (JsonObject p : store.where("planes", p -> Accounts.str(p, "title").contains(q))) {
            JsonObject row = Qa.planeInfo(store, p, user);
            row.addProperty("type", "plane");
            rows.add(row);
        }
        return rows;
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

        // The learner's answer to a notice: kept on the notice item of the user's plan of that task.
        s.on("POST", "v1/survey/notice", r -> {
            JsonObject item = item(store, r.user, r.str("task"), "notice", r.str("notice"));
            if (item == null) {
                return RestServer.status(404, "未找到。");
            }
            item.getAsJsonObject("content").addProperty("notice_result", r.str("notice_result"));
            return RestServer.code(0, item);
        });

        // An event to sign in to, with the user's sign-in for the item (query task=<item id>).
        s.on("GET", "v1/applysystem/(\\d+)", r -> {
            JsonObject a = store.byId("applysystems", r.arg(1));
            if (a == null) {
                return RestServer.status(404, "未找到。");
            }
            JsonObject o = a.deepCopy();
            JsonObject attend = attendOf(store, r.user, r.arg(1), r.q("task", ""));
            o.addProperty("is_attend", attend != null);
            o.addProperty("attend_time", attend == null ? "" : Accounts.str(attend, "attend_time"));
            return RestServer.ok(o);
        });

        s.on("POST", "v1/applysystem/attend", r -> {
            if (store.byId("applysystems", r.str("applysystem")) == null) {
                return RestServer.status(400, "活动不存在");
            }
            JsonObject attend = attendOf(store, r.user, r.str("applysystem"), r.str("task"));
            if (attend == null) {
                attend = new JsonObject();
                attend.addProperty("applysystem", r.str("applysystem"));
                attend.addProperty("task", r.str("task"));
                attend.add("user", r.user.get("id"));
                attend.addProperty("attend_time", Accounts.now());
                store.add("attends", attend);
            }
            return RestServer.code(0, attend);
        });

        // A live course's replay, with the progress of the user's item (query task=<item id>).
        s.on("GET", "v1/livecourse/(\\d+)", r -> {
            JsonObject c = store.byId("livecourses", r.arg(1));
            if (c == null) {
                return RestServer.status(404, "未找到。");
            }
            JsonObject o = c.deepCopy();
            JsonObject item = null;
            for (JsonObject plan : plansOf(store, r.user)) {
                for (JsonElement e : plan.getAsJsonArray("content")) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(r.q("task", ""))) {
                        item = e.getAsJsonObject();
                    }
                }
            }
            o.addProperty("ratio", item == null ? 0 : item.get("ratio").getAsInt());
            return RestServer.ok(o);
        });

        // Search (q): the user's notices and courses in their plans, the news and the questions.
        s.on("GET", "v1/search", r -> s.page(r, search(store, r.user, r.q("q", ""))));

        s.on("GET", "v1/livecourse/key", r -> {
            JsonObject detail = new JsonObject();
            detail.addProperty("key", UUID.nameUUIDFromBytes(("live" + r.user.get("id")).getBytes()).toString().replace("-", ""));
            return RestServer.code(0, detail);
        });
    }
}
