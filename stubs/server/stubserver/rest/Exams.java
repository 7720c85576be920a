package stubserver.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the platform's exam and survey calls: an exam's questions without their answers
 * (quiz/learner/exam/<id>/), handing in the answer sheet (quiz/learner/exam/answer/<id>/, a list
 * of {question, answers, materials}; each answer is marked against the seed's key of its question,
 * an open question without a key scores nothing; the user's exam item in his plans records score,
 * pass and attempts left, and a pass completes it), giving up an attempt
 * (quiz/learner/exam/giveup/<id>/), the review of the answers (refused with the codes the app
 * knows while no answer is in or attempts are left; each question carries my_answer,
 * my_answer_material and my_score), the special-exam list, and surveys (questions, the sheet handed
 * in completes the survey item, its answers read back by question_id).
 */
class Exams {

    static JsonObject item(Store store, JsonObject user, String type, String id) {
        for (JsonObject plan : Tasks.plansOf(store, user)) {
            for (JsonElement e : plan.getAsJsonArray("content")) {
                JsonObject item = e.getAsJsonObject();
                if (type.equals(Accounts.str(item, "type")) && id.equals(item.getAsJsonObject("content").get("id").getAsString())) {
                    return item;
                }
            }
        }
        return null;
    }

    /** The answer sheet sent: the body's list, or its "answers" list. */
    static JsonArray answers(RestServer.Req r) {
        JsonElement body = r.body != null && r.body.isJsonObject() ? r.json().get("answers") : r.body;
        return body != null && body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
    }

    /** The sheet's answer to that question, or null. */
    static JsonObject given(JsonArray sheet, JsonObject question) {
        for (JsonElement e : sheet) {
            JsonObject a = e.getAsJsonObject();
            if (question.get("id").getAsString().equals(Accounts.str(a, a.has("question") ? "question" : "question_id"))) {
                return a;
            }
        }
        return null;
    }

    /** The question's score when the given answer matches its key; an open question (no key) scores 0. */
    static int mark(JsonObject question, JsonObject given) {
        return given != null && question.has("answer") && question.get("type").getAsInt() != 3
                && question.get("answer").getAsString().equals(Accounts.str(given, "answers"))
                ? question.get("score").getAsInt() : 0;
    }

    /** Completes the item of that type and id in the user's plan. */
    static void complete(Store store, JsonObject user, JsonObject item) {
        for (JsonObject plan : Tasks.plansOf(store, user)) {
            if (plan.getAsJsonArray("content").contains(item)) {
                Tasks.report(store, plan, item.get("id").getAsString(), 100);
            }
        }
    }

    static void register(final RestServer s) {
        final Store store = s.store;
        final String path = "v1/quiz/learner/exam/answer/(\\d+)";

        s.on("GET", "v1/quiz/learner/exam/(\\d+)", r -> {
            JsonObject exam = store.byId("exams", r.arg(1));
            if (exam == null) {
                return RestServer.status(404, "未找到。");
            }
            JsonObject detail = exam.deepCopy();
            for (JsonElement q : detail.getAsJsonArray("questions")) {
                q.getAsJsonObject().remove("answer");
            }
            return RestServer.code(0, detail);
        });

        s.on("POST", path, r -> {
            JsonObject exam = store.byId("exams", r.arg(1));
            JsonObject item = item(store, r.user, "exam", r.arg(1));
            if (exam == null || item == null) {
                return RestServer.status(404, "未找到。");
            }
            JsonObject content = item.getAsJsonObject("content");
            if (content.get("left_spent_time").getAsInt() <= 0) {
                return RestServer.code(40607, null);
            }
            JsonArray answers = answers(r);
            int score = 0;
            for (JsonElement q : exam.getAsJsonArray("questions")) {
                score += mark(q.getAsJsonObject(), given(answers, q.getAsJsonObject()));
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
                complete(store, r.user, item);
            }
            JsonObject reply = answer.deepCopy();
            reply.addProperty("is_passed", passed);
            return RestServer.code(0, reply);
        });

        s.on("POST", "v1/quiz/learner/exam/giveup/(\\d+)", r -> {
            JsonObject item = item(store, r.user, "exam", r.arg(1));
            if (item == null) {
                return RestServer.status(404, "未找到。");
            }
            // a given-up attempt counts as one taken
            JsonObject content = item.getAsJsonObject("content");
            content.addProperty("left_spent_time", Math.max(0, content.get("left_spent_time").getAsInt() - 1));
            content.addProperty("left_allow_error", Math.max(0, content.get("left_allow_error").getAsInt() - 1));
            return RestServer.code(0, content);
        });

        s.on("GET", path, r -> {
            JsonObject exam = store.byId("exams", r.arg(1));
            JsonObject item = item(store, r.user, "exam", r.arg(1));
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
            JsonArray sheet = answer.getAsJsonArray("answers");
            for (JsonElement q : detail.getAsJsonArray("questions")) {
                JsonObject question = q.getAsJsonObject();
                JsonObject mine = given(sheet, question);
                question.add("my_answer", mine == null ? null : mine.get("answers"));
                question.add("my_answer_material", mine != null && mine.has("materials") ? mine.get("materials") : new JsonArray());
                question.addProperty("my_score", mark(question, mine));
                if (!exam.get("show_answer").getAsBoolean()) {
                    question.remove("answer");
                }
            }
            detail.add("score", answer.get("score"));
            return RestServer.code(0, detail);
        });

        s.on("GET", "v1/massive_exam/learner/exam_task/list", r ->
                s.page(r, store.where("special_exams", e -> e.getAsJsonArray("users").contains(r.user.get("id")))));

        s.on("GET", "v1/survey/(\\d+)", r -> {
            JsonObject survey = store.byId("surveys", r.arg(1));
            return survey == null ? RestServer.status(404, "未找到。") : RestServer.code(0, survey);
        });

        s.on("POST", "v1/survey/answer/(\\d+)", r -> {
            JsonObject item = item(store, r.user, "survey", r.arg(1));
            if (store.byId("surveys", r.arg(1)) == null || item == null) {
                return RestServer.status(404, "未找到。");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("survey", Integer.parseInt(r.arg(1)));
            answer.add("user", r.user.get("id"));
            JsonArray sheet = new JsonArray();
            for (JsonElement e : answers(r)) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                a.add("question_id", a.has("question") ? a.get("question") : a.get("question_id"));
                sheet.add(a);
            }
            answer.add("answers", sheet);
            answer.addProperty("create_time", Accounts.now());
            store.add("survey_answers", answer);
            item.getAsJsonObject("content").addProperty("survey_result", answer.get("id").getAsString());
            complete(store, r.user, item);
            return RestServer.code(0, answer);
        });

        s.on("GET", "v1/survey/answer/(\\d+)", r -> {
            JsonObject answer = store.first("survey_answers", a -> a.get("survey").getAsString().equals(r.arg(1))
                    && a.get("user").equals(r.user.get("id")) && (r.q("survey_result", null) == null
                    || a.get("id").getAsString().equals(r.q("survey_result", null))));
            return answer == null ? RestServer.code(40618, null) : RestServer.code(0, answer);
        });
    }
}
