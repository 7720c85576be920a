/*
 * Drives the exam and survey pager under Robolectric against the replacement REST server. Each
 * test starts the pager either through a task item's click listener or from an intent built by
 * ExamScreen, answers its pages with the ExamScreen helpers, and checks both the screen and what
 * the server stored. The exam test follows one sitting from the start confirmation to marking,
 * then into the review mode opened from the result dialog. The survey test follows a hand-in
 * through to the task plan and back into the survey's answer view. The last two tests open
 * question materials of each kind and let an exam's timer run out after a voice answer.
 */
package com.ralrano.model.exam;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static com.ralrano.model.exam.ExamScreen.alert;
import static com.ralrano.model.exam.ExamScreen.choose;
import static com.ralrano.model.exam.ExamScreen.click;
import static com.ralrano.model.exam.ExamScreen.helper;
import static com.ralrano.model.exam.ExamScreen.intent;
import static com.ralrano.model.exam.ExamScreen.open;
import static com.ralrano.model.exam.ExamScreen.page;
import static com.ralrano.model.exam.ExamScreen.plan;
import static com.ralrano.model.exam.ExamScreen.tap;
import static com.ralrano.model.exam.ExamScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralrano.model.media.MPSGestureImagePager;
import com.ralrano.model.media.MPSPDFImgPager;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.model.task.TaskItemClickListener;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.WithRestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The exam and survey screen: an exam or a survey taken from its task item, the question materials. */
@RunWith(RobolectricTestRunner.class)
public class MPSExamAndSurveyPagerTest extends WithRestServer {

    @Test
    public void anExamIsMarkedAgainstTheKeyAndItsAnswersReviewed() throws Exception {
        // The plan for id 11 is what the task item's listener is built from below.
        JSONObject plan = plan("11");
        FragmentActivity taskList = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TaskItemClickListener item = new TaskItemClickListener(taskList, "11", false, plan, 2, helper);
        click(() -> item.onClick(null));
        // Starting the exam goes through a confirmation dialog. Only after its positive button is
        // tapped does the task list start the pager, which the next two lines check.
        tap(alert().findViewById(ralrano.core.R.id.core_dialog_positive));
        Intent intent = shadowOf(taskList).getNextStartedActivity();
        assertEquals(MPSExamAndSurveyPager.class.getName(), intent.getComponent().getClassName());

        MPSExamAndSurveyPager exam = open(intent, 4);
        // the key: A, B, A+C, A; the second answer is wrong
        String[][] answers = {{"A"}, {"A"}, {"A", "C"}, {"A"}};
        // Each page gets its answers from the row with the same index. The next button is tapped
        // after every page but the last, because the last page is handed in with the submit button
        // instead.
        for (int i = 0; i < answers.length; i++) {
            choose(page(exam, i), answers[i]);
            if (i < answers.length - 1) {
                tap(exam.findViewById(R.id.exam_next_btn));
            }
        }
        tap(exam.findViewById(R.id.exam_submit_btn));
        Dialog result = alert();
        // Three of the four answers match the key, and 3 of 4 gives the 75 expected both on the
        // result dialog and in the answer sheet the server stored.
        assertTrue(text(result), text(result).contains("得分：75"));
        assertNotNull(server.store.first("exam_answers", a -> a.get("score").getAsInt() == 75));

        // The result dialog's negative button closes the exam and starts the same pager again,
        // this time in the answer-checking mode.
        tap(result.findViewById(ralrano.core.R.id.core_dialog_negative));
        assertTrue(exam.isFinishing());
        Intent review = shadowOf(exam).getNextStartedActivity();
        assertEquals(MPSExamAndSurveyPager.ExamFilter.Type.EXAM_CHECK_ANSWER,
                review.getIntExtra(MPSExamAndSurveyPager.ExamFilter.TYPE, -1));
        MPSExamAndSurveyPager answer = open(review, 4);
        // the wrong-only filter is offered; the wrong question shows no score and the key
        assertEquals(View.VISIBLE, answer.findViewById(R.id.exam_worng_btn).getVisibility());
        tap(answer.findViewById(R.id.exam_next_btn));
        // In the review, the second page shows the wrong answer with score 0 and the key B. The
        // learner's choice A stays checked but can no longer be changed.
        View second = page(answer, 1);
        assertEquals("得分：0", ((TextView) second.findViewById(R.id.exam_answer_tv)).getText().toString());
        assertEquals("正确答案：B", ((TextView) second.findViewById(R.id.exam_right_answer_tv)).getText().toString());
        CompoundButton mine = (CompoundButton) second.findViewWithTag("A");
        assertTrue(mine.isChecked() && !mine.isEnabled());
    }

    @Test
    public void aSurveyHandedInCompletesItsItemAndShowsItsAnswers() throws Exception {
        FragmentActivity taskList = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Unlike the exam above, no confirmation dialog is tapped before the survey pager starts.
        TaskItemClickListener item = new TaskItemClickListener(taskList, "15", false, plan("15"), 0, helper);
        click(() -> item.onClick(null));
        MPSExamAndSurveyPager survey = open(shadowOf(taskList).getNextStartedActivity(), 2);
        choose(page(survey, 0), "B");
        tap(survey.findViewById(R.id.exam_next_btn));
        ((EditText) page(survey, 1).findViewById(R.id.answer_content)).setText("多备零钱");
        tap(survey.findViewById(R.id.exam_submit_btn));
        // Handing in finishes the pager asynchronously, so the test waits for finishing before it
        // checks the success toast.
        waitFor(survey::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // Fetching the plan again shows the survey's item at ratio 100. A click on that completed
        // item opens the survey's answer view rather than a new attempt, again without a
        // confirmation.
        JSONObject plan = plan("15");
        assertEquals(100, plan.getJSONArray("content").getJSONObject(0).getInt("ratio"));
        TaskItemClickListener done = new TaskItemClickListener(taskList, "15", false, plan, 0, helper);
        click(() -> done.onClick(null));
        Intent answers = shadowOf(taskList).getNextStartedActivity();
        assertEquals(MPSExamAndSurveyPager.ExamFilter.Type.SURVEY_CHECK_ANSWER,
                answers.getIntExtra(MPSExamAndSurveyPager.ExamFilter.TYPE, -1));
        MPSExamAndSurveyPager shown = open(answers, 2);
        // The answer view shows both answers as handed in: choice B checked on the first page and
        // the typed text on the second.
        assertTrue(((CompoundButton) page(shown, 0).findViewWithTag("B")).isChecked());
        tap(shown.findViewById(R.id.exam_next_btn));
        assertEquals("多备零钱", ((EditText) page(shown, 1).findViewById(R.id.answer_content)).getText().toString());
    }

    @Test
    public void aQuestionsMaterialsOpenByKind() throws Exception {
        // The returned plan is not used; the exam is opened straight from an intent for exam 701.
        plan("11");
        MPSExamAndSurveyPager exam = open(intent("701", MPSExamAndSurveyPager.ExamFilter.Type.EXAM), 4);
        GridView materials = (GridView) page(exam, 0).findViewById(R.id.topic_imgs);
        Intent[] opened = new Intent[4];
        // Each started screen is taken off the queue before the next click, so opened[i] always
        // belongs to material i.
        for (int i = 0; i < 4; i++) {
            materials.performItemClick(materials.getAdapter().getView(i, null, materials), i, i);
            // the document opens once its page list is fetched
            waitFor(() -> shadowOf(exam).peekNextStartedActivity() != null);
            opened[i] = shadowOf(exam).getNextStartedActivity();
        }
        // Each kind opens a different screen: the image opens the gesture image pager with its
        // URL, and the video opens the video player. The audio uses the same player with only_mp3
        // set, and the document opens the PDF pager with its id rather than a URL.
        assertEquals(MPSGestureImagePager.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(server.baseUrl() + "files/cover.png", opened[0].getStringExtra("image_path"));
        assertEquals(MPSVideoPlayerPager.class.getName(), opened[1].getComponent().getClassName());
        assertEquals(server.baseUrl() + "files/clip.mp4", opened[1].getStringExtra("video_url"));
        assertTrue(opened[2].getBooleanExtra("only_mp3", false));
        assertEquals(server.baseUrl() + "files/clip.mp3", opened[2].getStringExtra("video_url"));
        assertEquals(MPSPDFImgPager.class.getName(), opened[3].getComponent().getClassName());
        assertEquals("804", opened[3].getStringExtra("pdf_id"));
    }

    @Test
    public void anExamWithAVoiceAnswerIsHandedInOnceWhenItsTimeRunsOut() throws Exception {
        plan("18");
        Intent intent = intent("703", MPSExamAndSurveyPager.ExamFilter.Type.EXAM);
        // Uploads go to the replacement server through this system property. It is cleared in
        // finally so it does not outlast this test.
        System.setProperty("qiniu_upload_host", server.baseUrl() + "upload/");
        try {
            MPSExamAndSurveyPager exam = open(intent, 1);
            View open = page(exam, 0);
            // The voice answer's file is written before recording starts, so the upload has three
            // known bytes to send.
            Files.write(new File(Environment.getExternalStorageDirectory(), "gikoo_exam_record.mp3").toPath(), new byte[] {1, 2, 3});
            View record = open.findViewById(R.id.record_upload);
            // A long click followed by a lifted finger is the hold-and-release that records a
            // voice answer. The duration label appearing shows the recording was taken.
            record.performLongClick();
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            waitFor(() -> open.findViewById(R.id.record_duration).getVisibility() == View.VISIBLE);

            // the 10 minutes run out: the answers go in by themselves, once
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
            // The wait ends when a dialog with a message is showing, which marks the answers as
            // handed in.
            waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                    && d.findViewById(ralrano.core.R.id.core_dialog_message) != null));
            // One more minute passes so that a second hand-in, if the timer fired again, would
            // show up in the count of stored sheets for exam 703.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            assertEquals("00:00:00", ((TextView) exam.findViewById(R.id.exam_countdown_tv)).getText().toString());
            assertEquals(1, server.store.where("exam_answers", a -> a.get("exam").getAsInt() == 703).size());
            assertEquals("试卷阅卷中，请稍后查看", text(alert()));
        } finally {
            System.clearProperty("qiniu_upload_host");
        }
    }
}
