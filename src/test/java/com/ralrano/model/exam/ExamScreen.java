package com.ralrano.model.exam;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Reply;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.MyViewPager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Driving the exam and survey screen in a test: its pages, taps, alerts; the learner's plans. */
class ExamScreen {

    /** The request helper of the last plan() (the learner logged in through it). */
    static VolleyRequestHelper helper;
    private static long lastTap;

    /** A tap on the view, past the app's guard against taps less than 500 ms apart (GKUtils.isFastDoubleClick). */
    static void tap(View view) {
        click(view::performClick);
    }

    static void click(Runnable click) {
        waitFor(() -> System.currentTimeMillis() - lastTap > 510);
        lastTap = System.currentTimeMillis();
        click.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alert on top, once it shows. */
    static Dialog alert() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(ralrano.core.R.id.core_dialog_message) != null);
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog alert) {
        return ((TextView) alert.findViewById(ralrano.core.R.id.core_dialog_message)).getText().toString();
    }

    /** The learner's plan as the task list has it (the learner logged in first). */
    static JSONObject plan(String id) throws Exception {
        helper = AppConfig.getRequestHelper("ExamScreen");
        Reply reply = new Reply();
        reply.login(helper);
        helper.getJSONObject4Get(AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/" + id + "/", 180000,
                true, reply.onReply, reply.onError);
        return (JSONObject) reply.await();
    }

    /** The Intent that opens exam or survey id of the given ExamFilter type. */
    static Intent intent(String id, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPSExamAndSurveyPager.class);
        intent.putExtra(MPSExamAndSurveyPager.ExamFilter.DATA_ID, id);
        intent.putExtra(MPSExamAndSurveyPager.ExamFilter.TYPE, type);
        return intent;
    }

    /** The screen last opened. */
    static ActivityController<MPSExamAndSurveyPager> controller;

    /** The screen built with the Intent its caller sent, once its question pages are in. */
    static MPSExamAndSurveyPager open(Intent intent, int pages) {
        controller = Robolectric.buildActivity(MPSExamAndSurveyPager.class, intent).setup();
        MPSExamAndSurveyPager screen = controller.get();
        MyViewPager pager = (MyViewPager) screen.findViewById(R.id.exam_detail_viewpager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == pages);
        return screen;
    }

    /** The view of a question page. */
    static View page(MPSExamAndSurveyPager screen, int i) {
        PagerAdapter adapter = ((MyViewPager) screen.findViewById(R.id.exam_detail_viewpager)).getAdapter();
        return (adapter instanceof MPSExamAndSurveyPager.ExamPagerAdapter ? ((MPSExamAndSurveyPager.ExamPagerAdapter) adapter).getItem(i)
                : ((MPSExamAndSurveyPager.FragmentDreamAdapter) adapter).getItem(i)).getView();
    }

    /** Checks the options with these ids on the question page. */
    static void choose(View page, String... ids) {
        RadioGroup options = (RadioGroup) page.findViewById(R.id.options_group);
        for (String id : ids) {
            tap(options.findViewWithTag(id));
        }
    }
}
