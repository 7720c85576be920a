/*
 * Tests the open-answer page of the exam and survey pager in four cases. The first is a survey's
 * open answer carrying two camera photos, a voice note and a gallery video. The others are an
 * exam's timer across a cancelled camera, the video picker on a phone without pictures, and the
 * least length of an exam's open answer. Uploads go to the replacement server for the whole class
 * through a system property set before the first test and cleared after the last. The started and
 * returned helpers bracket every screen the pager starts for a result: the pager is paused before
 * the request is read and resumed after the result arrives, as it would be behind another screen.
 */
package com.ralrano.model.exam;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static com.ralrano.model.exam.ExamScreen.alert;
import static com.ralrano.model.exam.ExamScreen.intent;
import static com.ralrano.model.exam.ExamScreen.open;
import static com.ralrano.model.exam.ExamScreen.page;
import static com.ralrano.model.exam.ExamScreen.plan;
import static com.ralrano.model.exam.ExamScreen.choose;
import static com.ralrano.model.exam.ExamScreen.tap;
import static com.ralrano.model.exam.ExamScreen.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrano.app.MPSApplication;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.WithRestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** An open answer: its images, voice note and video uploaded with it; its least length in an exam. */
@RunWith(RobolectricTestRunner.class)
public class MPSExamOpenFragmentTest extends WithRestServer {

    @BeforeClass
    public static void uploadToTheReplacement() {
        System.setProperty("qiniu_upload_host", server.baseUrl() + "upload/");
    }

    @AfterClass
    public static void stop() {
        System.clearProperty("qiniu_upload_host");
    }

    /** What the screen started for a result: the screen is paused while that one is in front. */
    static ShadowActivity.IntentForResult started(Activity screen) {
        // The pause comes before the request is read, matching the moment another screen covers
        // the pager.
        ExamScreen.controller.pause();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /**
     * Hands the started screen's result code and intent to the pager, and only then resumes it.
     * Each call must therefore follow a call to started for the same request.
     */
    static void returned(Activity screen, ShadowActivity.IntentForResult started, int code, Intent result) {
        shadowOf(screen).receiveResult(started.intent, code, result);
        ExamScreen.controller.resume();
    }

    @Test
    public void imagesAVoiceNoteAndAVideoUploadWithTheAnswer() throws Exception {
        plan("15");
        MPSExamAndSurveyPager survey = open(intent("702", MPSExamAndSurveyPager.ExamFilter.Type.SURVEY), 2);
        choose(page(survey, 0), "A");
        tap(survey.findViewById(R.id.exam_next_btn));
        View open = page(survey, 1);
        ((EditText) open.findViewById(R.id.answer_content)).setText("多备零钱");

        // two photos from the camera
        for (int i = 0; i < 2; i++) {
            // Each photo goes through the upload chooser's camera entry. The camera intent's
            // output URI names the file the test then writes.
            tap(open.findViewById(R.id.image_upload));
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.from_camare));
            ShadowActivity.IntentForResult capture = started(survey);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
            File photo = new File(((android.net.Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // Widths 40 and 41 make the two JPEGs differ, so the two uploads do not carry the
                // same bytes.
                Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            returned(survey, capture, Activity.RESULT_OK, new Intent());
            // The loop index is copied into an effectively final local for the lambda, and the
            // uploaded-image counter is awaited at 1 and then at 2.
            int count = i + 1;
            waitFor(() -> String.valueOf(count).equals(((TextView) open.findViewById(R.id.uploaded_img_num)).getText().toString()));
        }

        // a voice note, held down and let go
        File voice = new File(Environment.getExternalStorageDirectory(), "gikoo_exam_record.mp3");
        // These five bytes are what the stored voice upload is compared with at the end.
        Files.write(voice.toPath(), new byte[] {1, 2, 3, 4, 5});
        View record = open.findViewById(R.id.record_upload);
        // Holding and then releasing the record button takes the prepared file as the voice note.
        record.performLongClick();
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> open.findViewById(R.id.record_duration).getVisibility() == View.VISIBLE);

        // a video of the phone, chosen in the picker
        File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[] {9, 8, 7});
        // The fake media store reports this one clip as both the video and the picture. It must be
        // registered under the MediaStore authority, with storage mounted, before the picker
        // queries it.
        MediaOfThePhone.video = clip.getPath();
        MediaOfThePhone.picture = clip.getPath();
        Robolectric.setupContentProvider(MediaOfThePhone.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap(open.findViewById(R.id.video_upload));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.from_gallery));
        ShadowActivity.IntentForResult pick = started(survey);
        // The picker is built from the very intent the pager started, so it sees the extras the
        // pager chose.
        MPSSelectLocalResourcePager picker = Robolectric.buildActivity(MPSSelectLocalResourcePager.class, pick.intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.selsect_list_gv);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // The single grid entry is selected and saved. The picker's own result code and intent
        // then go back to the pager.
        tap(grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView2));
        tap(picker.findViewById(R.id.btn_save));
        assertTrue(picker.isFinishing());
        returned(survey, pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> open.findViewById(R.id.video_short).getVisibility() == View.VISIBLE);

        tap(survey.findViewById(R.id.exam_submit_btn));
        waitFor(survey::isFinishing);
        JsonObject answer = null;
        // Only the answer to question 2, the open one, is checked, and its materials are grouped
        // by category number.
        for (JsonElement e : server.store.all("survey_answers").get(0).getAsJsonObject().getAsJsonArray("answers")) {
            if ("2".equals(e.getAsJsonObject().get("question").getAsString())) {
                answer = e.getAsJsonObject();
            }
        }
        assertEquals("多备零钱", answer.get("answers").getAsString());
        Map<Integer, java.util.List<String>> urls = new HashMap<>();
        for (JsonElement m : answer.getAsJsonArray("materials")) {
            urls.computeIfAbsent(m.getAsJsonObject().get("category").getAsInt(), k -> new java.util.ArrayList<>())
                    .add(m.getAsJsonObject().get("url").getAsString());
        }
        // In this grouping, category 3 holds the two photos, 2 the voice note and 1 the video. The
        // last two are compared byte for byte with what was uploaded.
        assertEquals(2, urls.get(3).size());
        assertNotEquals(urls.get(3).get(0), urls.get(3).get(1));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, stored(urls.get(2).get(0)));
        assertArrayEquals(new byte[] {9, 8, 7}, stored(urls.get(1).get(0)));
    }

    /**
     * Turns a stored file URL back into its key in the server's uploads map by cutting off baseUrl
     * plus files/. For example, baseUrl + files/x.mp3 becomes x.mp3.
     */
    static byte[] stored(String url) {
        return server.uploads.get(url.substring((server.baseUrl() + "files/").length()));
    }

    @Test
    public void anExamsTimeRunsOnWhenThePhotoIsCancelled() throws Exception {
        plan("18");
        MPSExamAndSurveyPager exam = open(intent("703", MPSExamAndSurveyPager.ExamFilter.Type.EXAM), 1);
        tap(page(exam, 0).findViewById(R.id.image_upload));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.from_camare));
        // A cancelled camera returns a null intent. The pause and resume around it must not stop
        // the exam's countdown, whose text must differ five seconds later.
        returned(exam, started(exam), Activity.RESULT_CANCELED, null);
        TextView left = (TextView) exam.findViewById(R.id.exam_countdown_tv);
        String before = left.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotEquals(before, left.getText().toString());
    }

    @Test
    public void aVideoIsOfferedOnAPhoneWithoutPictures() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[] {9, 8, 7});
        MediaOfThePhone.video = clip.getPath();
        // With picture null, the fake store lists no picture folder, yet the video picker must
        // still find the one clip.
        MediaOfThePhone.picture = null;
        Robolectric.setupContentProvider(MediaOfThePhone.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), MPSSelectLocalResourcePager.class).putExtra("isVideo", true);
        MPSSelectLocalResourcePager picker = Robolectric.buildActivity(MPSSelectLocalResourcePager.class, pick).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.selsect_list_gv);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
    }

    @Test
    public void anExamsOpenAnswerShorterThanItsLeastLengthIsNotHandedIn() throws Exception {
        plan("18");
        // The least-length rule is checked under this package name, which is set before the pager
        // opens.
        MPSApplication.instance().getAppConfig().setAppPackageName(AppConfig.NJWIWJ_PACKAGE);
        MPSExamAndSurveyPager exam = open(intent("703", MPSExamAndSurveyPager.ExamFilter.Type.EXAM), 1);
        EditText text = (EditText) page(exam, 0).findViewById(R.id.answer_content);
        // These four characters fall short of ten, so the hand-in is stopped with a message naming
        // question 1 and nothing is stored.
        text.setText("主动问好");
        tap(exam.findViewById(R.id.exam_submit_btn));
        assertEquals("第1题答案至少10字", text(alert()));
        assertTrue(server.store.all("exam_answers").size() == 0);

        // After the message is dismissed, a fourteen-character answer passes, and the sheet sent
        // to the server carries it as its first answer.
        tap(alert().findViewById(ralrano.core.R.id.core_dialog_positive));
        text.setText("主动问好，礼貌待客，耐心解答");
        tap(exam.findViewById(R.id.exam_submit_btn));
        waitFor(() -> server.store.all("exam_answers").size() == 1);
        assertEquals("试卷阅卷中，请稍后查看", text(alert()));
        JsonArray sheet = server.store.all("exam_answers").get(0).getAsJsonObject().getAsJsonArray("answers");
        assertEquals("主动问好，礼貌待客，耐心解答", sheet.get(0).getAsJsonObject().get("answers").getAsString());
    }
}
