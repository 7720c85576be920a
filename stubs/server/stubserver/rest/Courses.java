package stubserver.rest;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the platform's open-class calls (custom host, course/starbucks/class/...): the
 * course list by category, search text and order, as the start-up check and the open-class tab
 * page it.
 */
class Courses {

    static void register(final RestServer s) {
        final Store store = s.store;

        s.on("GET", "custom/course/starbucks/class", r -> {
            String category = r.q("category", null);
            String q = r.q("q", null);
            List<JsonObject> list = store.where("open_courses", c -> (category == null || category.equals(Accounts.str(c, "category")))
                    && (q == null || Accounts.str(c, "name").contains(q)));
            String order = r.q("order", "-create_time");
            String key = order.replace("-", "");
            Comparator<JsonObject> cmp = Comparator.comparing(c -> Accounts.str(c, key));
            if ("click_num".equals(key)) {
                cmp = Comparator.comparingInt(c -> c.get("click_num").getAsInt());
            }
            list.sort(order.startsWith("-") ? cmp.reversed() : cmp);
            return s.page(r, list);
        });
    }
}
