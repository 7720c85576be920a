package stubserver.rest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the platform's exam calls: handing in an exam's answers (scored against the seed's
 * questions; the user's exam item in his plans records score, pass and attempts left, and a pass
 * completes it), the review of the answers (quiz/learner/exam/answer/<id>/, refused with the
 * codes the app knows while no answer is in or attempts are left) and the special-exam list.
 */
class Exams {

    static JsonObject examItem(Store store, JsonObject user, String examId) {
        for (JsonObject plan : Tasks.plansOf(store, user)) {
            for (JsonElement e : plan.getAsJsonArray("content")) {
                JsonObject item = e.getAsJsonObject();
                if ("exam".equals(Accounts.str(item, "type")) && examId.equals(item.getAsJsonObject("content").get("id").getAsString())) {
                    return item;
                }
            }
        }
        return null;
    }

    static void register(final RestServer s) {
        final Store store = s.store;
        final String path = "v1/quiz/learner/exam/answer/(\\d+)";

        // Body: {"answers": {"<question id>": "<answer>"}}.
        s.on("POST", path, r -> {
            JsonObject exam = store.byId("exams", r.arg(1));
            JsonObject item = examItem(store, r.user, r.arg(1));
            if (exam == null || item == null) {
                return RestServer.status(404, "未找到。");
            }
            JsonObject content = item.getAsJsonObject("content");
            if (content.get("left_spent_time").getAsInt() <= 0) {
                return RestServer.code(40607, null);
            }
            JsonObject answers = r.json().has("answers") ? r.json().getAsJsonObject("answers") : new JsonObject();
            int score = 0;
            for (JsonElement q : exam.getAsJsonArray("questions")) {
                JsonObject question = q.getAsJsonObject();
                JsonElement given = answers.get(question.get("id").getAsString());
                if (given != null && given.getAsString().equals(question.get("answer").getAsString())) {
                    score += question.get("score").getAsInt();
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("exam", exam.get("id"));
            answer.add("user", r.user.get("id"));
            answer.add("answers", answers);
            answer.addProperty("score", score);
            answer.addProperty("create_time", Accounts.now());
            store.add("exam_answers", answer);
            boolean passed = score >= exam.get("passmark").getAsInt();
            content.addProperty("score", Math.max(score, content.get("score").getAsInt()));
            content.addProperty("is_passed", passed || content.get("is_passed").getAsBoolean());
            content.addProperty("left_spent_time", content.get("left_spent_time").getAsInt() - 1);
            content.addProperty("exam_result", answer.get("id").getAsString());
            if (passed) {
                for (JsonObject plan : Tasks.plansOf(store, r.user)) {
                    if (plan.getAsJsonArray("content").contains(item)) {
                        Tasks.report(store, plan, item.get("id").getAsString(), 100);
                    }
                }
            }
            return RestServer.code(0, answer);
        });

        s.on("GET", path, r -> {
            JsonObject exam = store.byId("exams", r.arg(1));
            JsonObject item = examItem(store, r.user, r.arg(1));
            if (exam == null || item == null) {
                return RestServer.status(404, "未找到。");
            }
            JsonObject content = item.getAsJsonObject("content");
            String resultId = r.q("exam_result", Accounts.str(content, "exam_result"));
            JsonObject answer = store.first("exam_answers", a -> a.get("id").getAsString().equals(resultId) && a.get("user").equals(r.user.get("id")));
            if (answer == null) {
                return RestServer.code(40618, null);
            }
            if (!content.get("is_passed").getAsBoolean() && content.get("left_spent_time").getAsInt() > 0) {
                return RestServer.code(40607, null);
            }
            JsonObject detail = exam.deepCopy();
            if (!exam.get("show_answer").getAsBoolean()) {
                for (JsonElement q : detail.getAsJsonArray("questions")) {
                    q.getAsJsonObject().remove("answer");
                }
            }
            if ("1".equals(r.q("my_answer", null))) {
                detail.add("my_answer", answer.get("answers"));
                detail.add("score", answer.get("score"));
            }
            return RestServer.code(0, detail);
        });

        s.on("GET", "v1/massive_exam/learner/exam_task/list", r -> {
            return s.page(r, store.where("special_exams", e -> e.getAsJsonArray("users").contains(r.user.get("id"))));
        });
    }
}
