/*
 * Walks a learner through a notice task. After logging in as a learner, it lets
 * TaskItemClickListener open the notice item of plan 12 from a bare activity, then builds
 * ActionNoticePager from the Intent that call starts. The answer, the comment and the praise are
 * each checked both on screen and in the server's store. The test polls with waitFor because each
 * request completes asynchronously.
 */
package com.ralrano.model.notice;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrano.model.admin.AdminLogin;
import com.ralrano.model.task.TaskItemClickListener;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.WithRestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A notice task: read, answered (the progress reaches the server), commented and praised. */
@RunWith(RobolectricTestRunner.class)
public class ActionNoticePagerTest extends WithRestServer {

    private static JsonObject noticeItem() {
        // Read again from the store on each call, so polling sees the updates; the notice is the
        // second entry of plan 12's content array.
        return server.store.byId("plans", 12).getAsJsonArray("content").get(1).getAsJsonObject();
    }

    @Test
    public void anAnswerCompletesTheNoticeAndCommentAndPraiseReachTheServer() throws Exception {
        AdminLogin.login("xueyuan", "123456");
        // the notice item of the learner's task, opened as the task list opens it
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject task = new JSONObject(server.store.byId("plans", 12).toString());
        // Called directly with a null view, as there is no task-list row to tap.
        new TaskItemClickListener(list, "12", false, task, 1, AppConfig.getRequestHelper("list")).onClick(null);
        // The listener may start the notice only after a request, so the test peeks until an
        // Intent is queued before taking it.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent intent = shadowOf(list).getNextStartedActivity();
        Activity notice = Robolectric.buildActivity(ActionNoticePager.class, intent).setup().get();
        assertEquals("陈列检查通知", ((TextView) notice.findViewById(R.id.notice_title)).getText().toString());
        assertEquals("请于本周五前完成门店陈列检查并拍照上传。", ((TextView) notice.findViewById(R.id.notice_content)).getText().toString());

        ((EditText) notice.findViewById(R.id.notice_answer_edit)).setText("已完成检查");
        AdminLogin.click(notice.findViewById(R.id.notice_submit_btn));
        // Answering completes the item: its ratio in the store reaches 100 and the answer is saved
        // as notice_result.
        waitFor(() -> noticeItem().get("ratio").getAsInt() == 100);
        assertEquals("已完成检查", noticeItem().getAsJsonObject("content").get("notice_result").getAsString());
        // Once answered, the submit button is gone and the answer is shown as the learner's reply.
        waitFor(() -> notice.findViewById(R.id.notice_submit_btn).getVisibility() == View.GONE);
        assertEquals("我的回复：已完成检查", ((TextView) notice.findViewById(R.id.notice_result_tv)).getText().toString());

        ((EditText) notice.findViewById(R.id.notice_comment_edit)).setText("收到");
        AdminLogin.click(notice.findViewById(R.id.notice_comment_send));
        TextView comments = notice.findViewById(R.id.notice_comment_count);
        waitFor(() -> "评论 1".equals(comments.getText().toString()));
        // The first stored notice comment holds the text just sent.
        assertEquals("收到", server.store.all("notice_comments").get(0).getAsJsonObject().get("content").getAsString());
        assertEquals("收到", ((TextView) notice.findViewById(R.id.comment_content)).getText().toString());

        TextView praise = notice.findViewById(R.id.notice_praise_tv);
        AdminLogin.click(praise);
        // The praise label's count reads 1 and one praise is stored.
        waitFor(() -> "赞 1".equals(praise.getText().toString()));
        assertEquals(1, server.store.all("notice_praises").size());
        // The screen stays open after all three actions, with the answer field hidden.
        assertFalse(notice.isFinishing());
        assertTrue(notice.findViewById(R.id.notice_answer_edit).getVisibility() == View.GONE);
    }
}
