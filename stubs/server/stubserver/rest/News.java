package stubserver.rest;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Stand-in for the platform's news calls: categories (course/category/?content_type=news), the
 * headlines and the list by category (news/mobile/), one article (counted as read, with the
 * user's praise), its comments and praise.
 */
class News {

    /** The article with whether this user has praised it (is_praise). */
    static JsonObject withPraise(Store store, JsonObject n, JsonObject user) {
        JsonObject o = n.deepCopy();
        o.addProperty("is_praise", store.first("news_praises", p -> p.get("news").equals(n.get("id"))
                && p.get("user").equals(user.get("id"))) != null);
        return o;
    }

    static void register(final RestServer s) {
        final Store store = s.store;

        s.on("GET", "v1/course/category", r -> s.page(r,
                store.where("categories", c -> Accounts.str(c, "content_type").equals(r.q("content_type", "plan")))));

        s.on("GET", "v1/news/mobile", r -> {
            String category = r.q("category", null);
            boolean head = "1".equals(r.q("is_headliner", null));
            List<JsonObject> list = store.where("news", n -> (!head || n.get("is_headliner").getAsBoolean())
                    && (category == null || category.equals(Accounts.str(n, "category"))));
            list.sort((a, b) -> Accounts.str(b, "create_time").compareTo(Accounts.str(a, "create_time")));
            return s.page(r, list);
        });

        s.on("GET", "v1/news/(\\d+)", r -> {
            JsonObject n = store.byId("news", r.arg(1));
            if (n == null) {
                return RestServer.status(404, "未找到。");
            }
            n.addProperty("click_times", n.get("click_times").getAsInt() + 1);
            return RestServer.ok(withPraise(store, n, r.user));
        });

        s.on("GET", "v1/news/comment", r -> s.page(r, store.where("news_comments", c -> Accounts.str(c, "news").equals(r.q("news", "")))));

        s.on("POST", "v1/news/comment", r -> {
            JsonObject n = store.byId("news", r.str("news"));
            if (n == null) {
                return RestServer.status(400, "资讯不存在");
            }
            JsonObject c = new JsonObject();
            c.addProperty("news", n.get("id").getAsInt());
            c.addProperty("content", r.str("content"));
            c.addProperty("create_time", Accounts.now());
            c.add("user_info", Qa.owner(r.user));
            store.add("news_comments", c);
            n.addProperty("comment_num", n.get("comment_num").getAsInt() + 1);
            return RestServer.ok(c);
        });

        // Praise toggles: a second praise by the same user takes it back.
        s.on("POST", "v1/news/praise", r -> {
            JsonObject n = store.byId("news", r.str("news"));
            if (n == null) {
                return RestServer.status(400, "资讯不存在");
            }
            JsonObject mine = store.first("news_praises", p -> p.get("news").equals(n.get("id")) && p.get("user").equals(r.user.get("id")));
            if (mine == null) {
                mine = new JsonObject();
                mine.add("news", n.get("id"));
                mine.add("user", r.user.get("id"));
                store.add("news_praises", mine);
            } else {
                store.remove("news_praises", mine);
            }
            n.addProperty("praise_num", store.where("news_praises", p -> p.get("news").equals(n.get("id"))).size());
            return RestServer.code(0, withPraise(store, n, r.user));
        });
    }
}
