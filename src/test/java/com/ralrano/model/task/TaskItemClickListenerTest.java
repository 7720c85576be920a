/*
 * Robolectric tests of how the task centre opens each kind of item, driven through MPSTaskFragment
 * and the test REST server, with a classroom stub server for the live course. The tests edit plan
 * 11 in the store before the fragment loads, so the list shows the changed data. expand() opens a
 * task group, and open() taps an item and returns the intent it started. Each intent's target
 * class and extras are then checked. The root, list and host fields are set by each test before
 * these helpers run.
 */
package com.ralrano.model.task;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quasaro.qclasssdk.activity.ClassroomActivity;
import com.ralrano.model.applysystem.TaskAttendPager;
import com.ralrano.model.exam.MPSExamAndSurveyPager;
import com.ralrano.model.livecourse.CoursVideoPager;
import com.ralrano.model.media.MPSPDFImgPager;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.model.mobiletask.MPSMobileTaskDetailPager;
import com.ralrano.model.mobiletask.MobileTaskNewPreviewPager;
import com.ralrano.model.notice.ActionNoticePager;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.WithRestServer;

import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.classroom.ClassroomServer;

/** Each kind of task item opens its screen from the task centre (TaskItemClickListener and the list's chapters). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class TaskItemClickListenerTest extends WithRestServer {

    /**
     * Started once for the class and stopped after the last test, so both tests share it.
     */
    private static ClassroomServer classroom;

    @BeforeClass
    public static void startClassroom() throws Exception {
        classroom = ClassroomServer.start(0, 0);
    }

    @AfterClass
    public static void stopClassroom() {
        classroom.stop();
    }

    private View root;
    private ExpandableListView list;
    /**
     * open() reads host, and only eachKindOfItemOpensItsScreen assigns it; the retake test never
     * calls open().
     */
    private Activity host;

    private void expand(String task) throws Exception {
        waitFor(() -> TaskScreens.row(root, task) != null);
        View row = TaskScreens.row(root, task);
        int position = list.getPositionForView(row);
        // Unlike the other task tests, this click passes the list's own item id for the position.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Taps the item (or chapter) of this title and gives the screen it opens. */
    private Intent open(String item) throws Exception {
        waitFor(() -> TaskScreens.find(root, item) != null);
        View view = TaskScreens.find(root, item);
        // A chapter title sits inside the row that handles the click, so the title's parent is
        // tapped; any other item view is tapped itself.
        TaskScreens.click(view.getId() == R.id.child_chapter_title ? (View) view.getParent() : view);
        return TaskScreens.nextStarted(host);
    }

    @After
    public void close() {
        TaskScreens.close();
    }

    @Test
    public void anExamRetakeShowsTheScoreAndTheAttemptsLeft() throws Exception {
        // The third content entry of plan 11 is the exam; giving it one attempt left and a score
        // of 40 before the fragment loads makes the list read those values.
        JsonObject exam = server.store.byId("plans", 11).getAsJsonArray("content").get(2).getAsJsonObject().getAsJsonObject("content");
        exam.addProperty("left_spent_time", 1);
        exam.addProperty("score", 40);
        MPSTaskFragment fragment = TaskScreens.show(new MPSTaskFragment());
        root = fragment.getView();
        list = ((PullToRefreshExpandableListView) root.findViewById(R.id.refreshExpandList)).getRefreshableView();

        expand("新员工入职培训");
        waitFor(() -> TaskScreens.find(root, "礼仪测验") != null);
        TaskScreens.click(TaskScreens.find(root, "礼仪测验"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_message) != null);
        // The message lists the pass mark, the score, and the attempts left, each on its own line.
        assertEquals("及格分：60\n得分：40\n还剩1次考试机会",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_message)).getText().toString());
    }

    @Test
    public void eachKindOfItemOpensItsScreen() throws Exception {
        // a web-page chapter in the first course
        JsonObject plan = server.store.byId("plans", 11);
        // Copies the second content entry and turns it into a web-page chapter with media_type 6,
        // order 2 and usertask_id 1113; it then shows as "3. 礼仪网页".
        JsonObject page = plan.getAsJsonArray("content").get(1).deepCopy().getAsJsonObject();
        JsonObject chapter = page.getAsJsonObject("content").getAsJsonObject("content");
        chapter.addProperty("usertask_id", 1113);
        chapter.addProperty("media_type", 6);
        chapter.addProperty("order", 2);
        chapter.addProperty("title", "礼仪网页");
        chapter.addProperty("url", server.baseUrl() + "files/page.html");
        plan.getAsJsonArray("content").add(page);

        MPSTaskFragment fragment = TaskScreens.show(new MPSTaskFragment());
        root = fragment.getView();
        host = fragment.getActivity();
        list = ((PullToRefreshExpandableListView) root.findViewById(R.id.refreshExpandList)).getRefreshableView();

        expand("新员工入职培训");
        Intent pdf = open("1. 礼仪手册");
        assertEquals(MPSPDFImgPager.class.getName(), pdf.getComponent().getClassName());
        // Each chapter's id travels as a string extra: 1111 for the handbook and 1113 for the web
        // page.
        assertEquals("1111", pdf.getStringExtra("pdf_id"));
        Intent video = open("2. 礼仪示范视频");
        assertEquals(MPSVideoPlayerPager.class.getName(), video.getComponent().getClassName());
        assertEquals(server.baseUrl() + "files/clip.mp4", video.getStringExtra("video_url"));
        Intent html = open("3. 礼仪网页");
        assertEquals(SuperCreateHtmlSeePager.class.getName(), html.getComponent().getClassName());
        assertEquals("1113", html.getStringExtra("html_chapter_id"));
        // an exam asks first, then opens for a new attempt
        TaskScreens.click(TaskScreens.find(root, "礼仪测验"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_positive) != null);
        // An exam starts only after its dialog is confirmed; the started intent carries data id
        // 701 and filter type 0, the exam value.
        TaskScreens.click(ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_positive));
        Intent exam = TaskScreens.nextStarted(host);
        assertEquals(MPSExamAndSurveyPager.class.getName(), exam.getComponent().getClassName());
        assertEquals("701", exam.getStringExtra("data_id"));
        assertEquals(0, exam.getIntExtra("exam_filter_type", -1));

        expand("门店陈列随手拍");
        Intent mobile = open("1. 陈列范例");
        assertEquals(MobileTaskNewPreviewPager.class.getName(), mobile.getComponent().getClassName());
        // The mobile task preview gets its setup as a string that must mention "result".
        assertTrue(mobile.getStringExtra("net_conf").contains("result"));
        Intent notice = open("陈列检查通知");
        assertEquals(ActionNoticePager.class.getName(), notice.getComponent().getClassName());
        assertEquals("请于本周五前完成门店陈列检查并拍照上传。", new JSONObject(notice.getStringExtra("notice_entity")).getString("content"));
        // The default is false, so only an explicit true passes; this notice opens for editing.
        assertTrue(notice.getBooleanExtra("notice_editable", false));

        expand("直播：开店准备");
        Intent attend = open("开店准备签到");
        assertEquals(TaskAttendPager.class.getName(), attend.getComponent().getClassName());
        // Sign-in and replay items each pass their own id: 1001 for the sign-in and 1101 for the
        // live course replay.
        assertEquals("1001", attend.getStringExtra("apply_system_id"));
        Intent replay = open("开店准备直播回放");
        assertEquals(CoursVideoPager.class.getName(), replay.getComponent().getClassName());
        assertEquals("1101", replay.getStringExtra("live_course_id"));
        // a live course: the key, the eclass enter-room (the classroom replacement), the classroom
        Intent live = open("开店准备直播");
        assertEquals(ClassroomActivity.class.getName(), live.getComponent().getClassName());
        String voucher = new String(Base64.getDecoder().decode(live.getStringExtra("agreement").substring("eclass://".length())),
                StandardCharsets.UTF_8);
        assertEquals(1001, new JSONObject(voucher).getJSONObject("RoomInfo").getInt("RoomID"));
        assertEquals("张小禹", new JSONObject(voucher).getString("UserName"));

        // a mobile task opens from its group
        waitFor(() -> TaskScreens.row(root, "本周橱窗陈列随手拍") != null);
        View row = TaskScreens.row(root, "本周橱窗陈列随手拍");
        // Tapping the mobile task's group row itself, rather than a child, opens its detail with
        // ratio_task_id 31.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent detail = TaskScreens.nextStarted(host);
        assertEquals(MPSMobileTaskDetailPager.class.getName(), detail.getComponent().getClassName());
        assertEquals("31", detail.getStringExtra("ratio_task_id"));
    }
}
