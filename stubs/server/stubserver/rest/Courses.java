package stubserver.rest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the platform's open-class calls (custom host, course/starbucks/class/...): the
 * categories, the course list by category, search text and order (the start-up check and the
 * open-class tab page it, in SBCollectEntity's shape), the user's record of a course (collected
 * or not, chapter progress:
 * {course, is_collect} or {course, section_id, section_order, ratio}), the collected courses
 * (GET record/?is_collect=1), a course's chapters with their progress (the catalog) and a
 * course's outline (v2 course/<id>/, counted as a view).
 */
class Courses {

    static JsonObject record(Store store, JsonObject user, JsonElement course) {
        JsonObject rec = store.first("course_records", o -> o.get("course").getAsString().equals(course.getAsString())
                && o.get("user").equals(user.get("id")));
        if (rec == null) {
            rec = new JsonObject();
            rec.addProperty("course", course.getAsInt());
            rec.add("user", user.get("id"));
            rec.addProperty("is_collect", 0);
            rec.add("ratios", new JsonObject());
            rec.addProperty("last_id", 0);
            rec.addProperty("last_order", 0);
            rec.addProperty("last_ratio", 0);
            store.add("course_records", rec);
        }
        return rec;
    }

    /** A course as the list shows it to this user. */
    static JsonObject row(Store store, JsonObject course, JsonObject user) {
        JsonObject o = course.deepCopy();
        JsonObject rec = record(store, user, course.get("id"));
        int sections = course.getAsJsonArray("sections").size();
        int sum = 0;
        for (java.util.Map.Entry<String, JsonElement> e : rec.getAsJsonObject("ratios").entrySet()) {
            sum += e.getValue().getAsInt();
        }
        o.add("is_collect", rec.get("is_collect"));
        o.addProperty("collect_num", store.where("course_records", r -> r.get("course").equals(course.get("id"))
                && r.get("is_collect").getAsInt() == 1).size());
        o.add("view_count", course.get("click_num"));
        JsonObject info = new JsonObject();
        info.add("last_id", rec.get("last_id"));
        info.add("last_order", rec.get("last_order"));
        info.add("last_ratio", rec.get("last_ratio"));
        info.addProperty("all_ratio", sections == 0 ? 0 : sum / sections);
        o.add("section_info", info);
        return o;
    }

    static void register(final RestServer s) {
        final Store store = s.store;

        s.on("GET", "custom/course/starbucks/class", r -> {
            String category = r.q("category", null);
            String q = r.q("q", null);
            List<JsonObject> list = store.where("courses", c -> c.get("open").getAsBoolean() && (category == null || category.equals(Accounts.str(c, "category"))
                    || category.equals(Accounts.str(c, "parent_category"))) && (q == null || Accounts.str(c, "name").contains(q)));
            String order = r.q("order", "-create_time");
            String key = order.replace("-", "");
            Comparator<JsonObject> cmp = Comparator.comparing(c -> Accounts.str(c, key));
            if ("click_num".equals(key)) {
                cmp = Comparator.comparingInt(c -> c.get("click_num").getAsInt());
            }
            list.sort(order.startsWith("-") ? cmp.reversed() : cmp);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : list) {
                rows.add(row(store, c, r.user));
            }
            return s.page(r, rows);
        });

        // The user's collected courses, most recently collected first.
        s.on("GET", "custom/course/starbucks/class/record", r -> {
            List<JsonObject> rows = new ArrayList<>();
            List<JsonObject> recs = store.where("course_records", o -> o.get("user").equals(r.user.get("id"))
                    && o.get("is_collect").getAsInt() == 1);
            recs.sort(Comparator.comparing((JsonObject o) -> Accounts.str(o, "collect_time")).reversed());
            for (JsonObject rec : recs) {
                rows.add(row(store, store.byId("courses", rec.get("course").getAsInt()), r.user));
            }
            return s.page(r, rows);
        });

        // A course's chapters with this user's progress of each (ratio) and the collection.
        s.on("GET", "custom/course/starbucks/class/(\\d+)", r -> {
            JsonObject course = store.byId("courses", r.arg(1));
            if (course == null) {
                return RestServer.status(404, "未找到。");
            }
            JsonObject o = row(store, course, r.user);
            JsonObject ratios = record(store, r.user, course.get("id")).getAsJsonObject("ratios");
            for (JsonElement e : o.getAsJsonArray("sections")) {
                String id = e.getAsJsonObject().get("id").getAsString();
                e.getAsJsonObject().addProperty("ratio", ratios.has(id) ? ratios.get(id).getAsInt() : 0);
            }
            return RestServer.ok(o);
        });

        s.on("GET", "custom/course/starbucks/class/category", r -> s.page(r, store.where("open_categories", c -> true)));

        s.on("POST", "custom/course/starbucks/class/record", r -> {
            JsonObject course = store.byId("courses", r.str("course"));
            if (course == null) {
                return RestServer.status(400, "课程不存在");
            }
            JsonObject rec = record(store, r.user, course.get("id"));
            if (r.str("is_collect") != null) {
                rec.addProperty("is_collect", Integer.parseInt(r.str("is_collect")));
                rec.addProperty("collect_time", Accounts.now());
            }
            if (r.str("section_id") != null) {
                int ratio = (int) Double.parseDouble(r.str("ratio"));
                JsonObject ratios = rec.getAsJsonObject("ratios");
                String section = r.str("section_id");
                ratios.addProperty(section, Math.max(ratio, ratios.has(section) ? ratios.get(section).getAsInt() : 0));
                rec.addProperty("last_id", Integer.parseInt(section));
                rec.addProperty("last_order", Integer.parseInt(r.str("section_order")));
                rec.addProperty("last_ratio", ratio);
            }
            return RestServer.code(0, row(store, course, r.user));
        });

        s.on("GET", "v2/course/(\\d+)", r -> {
            JsonObject course = store.byId("courses", r.arg(1));
            if (course == null) {
                return RestServer.status(404, "未找到。");
            }
            course.addProperty("click_num", course.get("click_num").getAsInt() + 1);
            return RestServer.ok(row(store, course, r.user));
        });
    }
}
