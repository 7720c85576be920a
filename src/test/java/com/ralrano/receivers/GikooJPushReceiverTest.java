/*
 * Checks what happens when a push notification is opened. JPush's opened broadcast is sent with a
 * JSON payload, and the faked running-task list decides which way it goes. When a screen of this
 * package is on top, GikooJPushAlert is started and asks first, and its dialog buttons pick the
 * next screen. With no running task, the named screen starts at once. The exam-result case hands
 * in a real answer sheet first, so the push carries a result id the server knows and that id
 * reaches the exam screen.
 */
package com.ralrano.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ralrano.app.MPSApplication;
import com.ralrano.model.exam.MPSExamAndSurveyPager;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.model.settings.MPSSettingPager;
import com.ralrano.model.zhiliao.MPSQAPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.Reply;
import com.ralrano.utils.Screen;
import com.ralrano.utils.WithRestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A push opened: in the foreground GikooJPushAlert asks first, in the background the named screen opens at once. */
@RunWith(RobolectricTestRunner.class)
public class GikooJPushReceiverTest extends WithRestServer {

    /**
     * Builds the broadcast JPush sends when a notification is tapped, with the push's JSON in
     * EXTRA_EXTRA.
     */
    private static Intent opened(String json) {
        return new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, json);
    }

    @Test
    public void aPushOpensTheScreenItNames() throws Exception {
        MPSApplication app = MPSApplication.instance();
        new Reply().signIn("xueyuan", "123456");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

        // the app in the foreground (the settings on top): the alert asks, its confirm opens the message tab
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // The top task's package and class make the app count as in the foreground, with the
        // settings screen showing.
        top.topActivity = new ComponentName(AppConfig.getPackage(), MPSSettingPager.class.getName());
        shadowOf(am).setTasks(Collections.singletonList(top));
        app.sendBroadcast(opened("{\"type\":\"task\",\"is_msg\":true}"));
        // The receiver starts the next screen asynchronously; peek leaves the intent in place, so
        // the following get still returns it.
        Screen.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent alertIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(GikooJPushAlert.class.getName(), alertIntent.getComponent().getClassName());
        // The alert is told which screen was on top, by simple class name.
        assertEquals("MPSSettingPager", alertIntent.getStringExtra("running_name"));
        GikooJPushAlert alert = Robolectric.buildActivity(GikooJPushAlert.class, alertIntent).setup().get();
        // The alert shows its question as a core dialog as soon as it is created.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您有一条新消息，是否查看？",
                ((TextView) dialog.findViewById(ralrano.core.R.id.core_dialog_message)).getText().toString());
        // Confirming should open the main screen on its message tab and close the alert.
        dialog.findViewById(ralrano.core.R.id.core_dialog_positive).performClick();
        Intent main = shadowOf(alert).getNextStartedActivity();
        assertEquals(MPSMainPager.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra(MPSMainPager.IS_MSG, false));
        assertTrue(alert.isFinishing());

        // in the background: a Q&A push opens that question at once
        shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        app.sendBroadcast(opened("{\"type\":\"zhiliao\",\"id\":5}"));
        Screen.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent qa = shadowOf(app).getNextStartedActivity();
        assertEquals(MPSQAPager.class.getName(), qa.getComponent().getClassName());
        // A default of 0 keeps a missing extra from matching the pushed id 5.
        assertEquals(5, qa.getIntExtra(MPSQAPager.OPEN_DETAIL_ID, 0));
    }

    @Test
    public void anExamResultPushOpensTheAnswers() throws Exception {
        MPSApplication app = MPSApplication.instance();
        Reply reply = new Reply();
        reply.signIn("xueyuan", "123456");
        // the exam handed in, all right
        JSONArray sheet = new JSONArray();
        // Answers for questions 1 to 4 in order, and "A,C" is a multiple choice; the existing
        // comment says they are all correct for exam 701.
        String[] keys = {"A", "B", "A,C", "A"};
        for (int i = 0; i < keys.length; i++) {
            sheet.put(new JSONObject().put("question", i + 1).put("answers", keys[i]));
        }
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("answers", sheet);
        AppConfig.getRequestHelper("test").getJSONObject4PostWithJsonParam(AppConfig.getHost() + "quiz/learner/exam/answer/701/",
                body, 180000, false, reply.onReply, reply.onError);
        // The handed-in result's id and score are read from detail and then copied into the push.
        JSONObject result = ((JSONObject) reply.await()).getJSONObject("detail");

        // The push mirrors an exam-result message, with the exam's name, pass state and score and
        // flags for what may be shown.
        JSONObject push = new JSONObject().put("type", "newexamresult").put("exam_id", "701").put("id", result.getString("id"))
                .put("exam_name", "礼仪测验").put("is_passed", true).put("show_pass", true).put("show_score", true)
                .put("score", result.getInt("score")).put("show_answer", true);
        app.sendBroadcast(opened(push.toString()));
        Screen.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        GikooJPushAlert alert = Robolectric.buildActivity(GikooJPushAlert.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's title is the exam name from the push.
        assertEquals("礼仪测验", ((TextView) dialog.findViewById(ralrano.core.R.id.core_dialog_title)).getText().toString());
        // The negative button is the one expected to lead to the exam screen.
        dialog.findViewById(ralrano.core.R.id.core_dialog_negative).performClick();
        Screen.until(() -> shadowOf(alert).peekNextStartedActivity() != null);
        Intent exam = shadowOf(alert).getNextStartedActivity();
        assertEquals(MPSExamAndSurveyPager.class.getName(), exam.getComponent().getClassName());
        assertEquals("701", exam.getStringExtra("data_id"));
        assertEquals(result.getString("id"), exam.getStringExtra("result"));
        // Filter type 2 is the value this path is expected to pass to the exam screen.
        assertEquals(2, exam.getIntExtra("exam_filter_type", 0));
    }
}
