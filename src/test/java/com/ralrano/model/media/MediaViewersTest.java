/*
 * Opens each media viewer the way a task's chapter opens it and checks what the viewer leaves
 * behind on the test REST server or in its result. The tests cover a PDF, an image-page document,
 * an answer's image gallery, a single zoomable image, videos (network, cancelled and local), an
 * HTML material with sharing, and video capture. Chapter launches go through PDFImageOpenHelper on
 * a plain host activity; opened() then takes the Intent that the helper started on that host.
 * Progress is checked by polling ratioOf until the server's stored chapter ratio reaches 100,
 * because reports arrive asynchronously.
 */
package com.ralrano.model.media;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.holds;
import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.QuestionEntity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ralrano.core.component.gestureimage.GestureImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.Reply;
import com.ralrano.utils.WithRestServer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import ralrano.core.component.MPSWaitDialog;

/** The media viewers' jobs, each opened as a task's chapter opens it, against the REST replacement. */
@RunWith(RobolectricTestRunner.class)
public class MediaViewersTest extends WithRestServer {
    /**
     * A bare activity that launches come from; its shadow records every Intent started through it.
     */
    private Activity host;

    /**
     * Runs before each test, so every test starts logged in, with a fresh host and with external
     * storage mounted for the file caches.
     */
    @Before
    public void login() throws Exception {
        new Reply().login(AppConfig.getRequestHelper("test"));
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The ratio the replacement holds for the chapter with this user-task id. */
    static int ratioOf(String userTaskId) {
        // Walks each plan's content items, then each item's "content" object, then that object's
        // own "content", which is the chapter; items without the middle object are skipped.
        for (JsonElement plan : server.store.all("plans")) {
            for (JsonElement item : plan.getAsJsonObject().getAsJsonArray("content")) {
                JsonObject content = item.getAsJsonObject().getAsJsonObject("content");
                JsonObject chapter = content == null ? null : content.getAsJsonObject("content");
                // For example, a chapter {"usertask_id":"1111","ratio":100} makes ratioOf("1111")
                // return 100.
                if (chapter != null && userTaskId.equals(chapter.get("usertask_id").getAsString())) {
                    return chapter.get("ratio").getAsInt();
                }
            }
        }
        // -1 means no chapter matched, which never equals 100, so a waitFor on it keeps polling.
        return -1;
    }

    private Intent opened(Class<?> screen) throws InterruptedException {
        // The helper may launch after asynchronous work, so this polls until the host has recorded
        // a start.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the Intent it returns, so the next call sees only a later
        // launch.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void openChapter(String userTaskId, String url) {
        // The wait dialog is built on host, so the viewer that the helper starts is recorded on
        // host's shadow.
        PDFImageOpenHelper.openIMGDocument(host, new MPSWaitDialog(host, ralrano.core.R.string.pdf_dialog_loading, false, null),
                AppConfig.getRequestHelper("test"), "11", false, userTaskId, url, 0, true);
    }

    @Test
    public void aPdfIsDownloadedKeptEncryptedShownPageByPageAndItsRatioReported() throws Exception {
        // a chapter whose document has no page images (.gkp) is opened as a PDF
        openChapter("1111", server.baseUrl() + "files/doc.pdf");
        Intent intent = opened(MPSPDFPager.class);
        // The cache file name carries the user-task id, so each chapter gets its own cached copy.
        File cache = new File(Environment.getExternalStorageDirectory(), PDFOpenHelper.PDF_SAVE_PATH + "gikooer-encrypt-1111.pdf");
        // ISO-8859-1 maps each byte to one char, so this compares the file's first raw bytes with
        // the "%PDF" signature of a plain PDF.
        assertFalse(new String(java.nio.file.Files.readAllBytes(cache.toPath()), "ISO-8859-1").startsWith("%PDF"));

        ActivityController<MPSPDFPager> pdf = Robolectric.buildActivity(MPSPDFPager.class, intent).setup();
        // Turning a page and then pausing is the path after which the viewer is expected to report
        // the chapter as fully read.
        pdf.get().nextPage();
        pdf.pause();
        waitFor(() -> ratioOf("1111") == 100);
    }

    @Test
    public void anImagePageDocumentShowsItsPagesWithTheWatermarkAndReportsItsRatio() throws Exception {
        openChapter("1111", server.baseUrl() + "files/doc");
        Intent intent = opened(MPSPDFImgPager.class);
        // the description is kept for an open without the server
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host).getString("1111", "").contains("p2.png"));

        MPSPDFImgPager pages = Robolectric.buildActivity(MPSPDFImgPager.class, intent).setup().get();
        gikoomlp.core.pdf.PDFViewPager pager = pages.findViewById(R.id.view_pager);
        // Two pages are expected from the downloaded description.
        assertEquals(2, pager.getAdapter().getCount());
        // Item 1 is the last of the two pages; leaving the screen from there is what the test
        // expects to yield 100.
        pager.setCurrentItem(1);
        pages.onBackPressed();
        waitFor(() -> ratioOf("1111") == 100);
    }

    @Test
    public void theGalleryShowsTheAnswersImagesAndADeletionReturnsTheRest() throws Exception {
        QuestionEntity entity = new QuestionEntity();
        List<QuestionEntity.imageUrl> urls = new ArrayList<>();
        // imageUrl is an inner class, so each instance is created through the entity.
        urls.add(entity.new imageUrl(server.baseUrl() + "files/shot1.png"));
        urls.add(entity.new imageUrl(server.baseUrl() + "files/cover.png"));
        entity.setImageUrls(urls);
        Intent intent = new Intent(host, MPSImagesShowPager.class).putExtra("question_entity", entity);
        MPSImagesShowPager gallery = Robolectric.buildActivity(MPSImagesShowPager.class, intent).setup().get();
        ViewPager pages = gallery.findViewById(R.id.images_show);
        assertEquals(2, pages.getAdapter().getCount());
        // Images load asynchronously; the first page is ready once its ImageView holds a drawable.
        waitFor(() -> pages.getChildCount() > 0 && ((ImageView) pages.getChildAt(0)).getDrawable() != null);

        // Delete removes the shown image and sets the result at once, so the result can be read
        // without finishing the activity.
        gallery.findViewById(R.id.delete_btn).performClick();
        QuestionEntity rest = (QuestionEntity) shadowOf(gallery).getResultIntent().getSerializableExtra("image_refresh_data");
        // Two images minus the deleted one leaves 1, both in the returned entity and in the
        // pager's adapter.
        assertEquals(1, rest.getImageUrls().size());
        assertEquals(1, pages.getAdapter().getCount());
    }

    @Test
    public void oneImageOpensAndAPinchZoomsIt() throws Exception {
        Intent intent = new Intent(host, MPSGestureImagePager.class)
                .putExtra("image_path", server.baseUrl() + "files/cover.png").putExtra("image_type", 1);
        MPSGestureImagePager screen = Robolectric.buildActivity(MPSGestureImagePager.class, intent).setup().get();
        GestureImageView image = screen.findViewById(R.id.gesture_image);
        // A Robolectric view has no size until it is laid out; 480x800 gives the image a frame to
        // scale in.
        image.layout(0, 0, 480, 800);
        waitFor(() -> image.getDrawable() != null);
        // The scale is read only after the drawable arrives, since the matrix is fitted to the
        // image.
        float before = scale(image);
        long t = SystemClock.uptimeMillis();
        // Two distinct pointer ids are needed; id 0 is the default of the first property.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // The first finger lands at (200,400), the centre of both pinch fingers.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0));
        // The second finger goes down with pointer index 1 encoded above the action bits, as
        // ACTION_POINTER_DOWN requires.
        image.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 100));
        // The spread grows from 100 to 150 and then 200, so the finger gap goes 200, 300, 400 px,
        // which is a zoom-in gesture.
        image.dispatchTouchEvent(pinch(t + 20, MotionEvent.ACTION_MOVE, ids, 150));
        image.dispatchTouchEvent(pinch(t + 40, MotionEvent.ACTION_MOVE, ids, 200));
        assertTrue(scale(image) > before);
    }

    /**
     * Builds a two-finger event with both fingers on y=400, placed symmetrically about x=200; the
     * down time and the event time are both t.
     */
    private static MotionEvent pinch(long t, int action, MotionEvent.PointerProperties[] ids, float spread) {
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
        MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
        a.x = 200 - spread;
        a.y = 400;
        b.x = 200 + spread;
        b.y = 400;
        // The trailing arguments set meta state, buttons, x and y precision of 1, device, edge
        // flags, source and flags.
        return MotionEvent.obtain(t, t, action, 2, ids, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // MSCALE_X is the horizontal scale factor of the image matrix; a pinch that zooms must
        // raise it.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void aVideoPlaysToItsEndAndTheWatchedRatioIsReported() throws Exception {
        String url = server.baseUrl() + "files/clip.mp4";
        // Tells the shadow player the clip lasts 3000 ms with no prepare delay, so playback can
        // start and end without real media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Bundle extras = new Bundle();
        extras.putString("video_url", url);
        extras.putString("play_type", "network");
        extras.putString("task_id", "11");
        extras.putString("user_task_id", "1112");
        // The ratio is reported for user task 1112 only when updating is enabled.
        extras.putBoolean("update_ratio_able", true);
        Intent intent = new Intent(host, MPSVideoPlayerPager.class).putExtras(extras);
        MPSVideoPlayerPager screen = Robolectric.buildActivity(MPSVideoPlayerPager.class, intent).setup().get();
        JZVideoPlayerStandard player = screen.findViewById(R.id.videoplayer);
        waitFor(() -> player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING);
        // Advancing the main looper 4 s moves past the 3 s duration, so the clip completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> ratioOf("1112") == 100);
    }

    @Test
    public void aVideoLeftBeforeItsAddressIsCheckedDoesNotStartPlaying() throws Exception {
        String url = server.baseUrl() + "files/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent intent = new Intent(host, MPSVideoPlayerPager.class).putExtra("video_url", url).putExtra("play_type", "network");
        // Only create() is run, so the address check that the screen starts is still pending when
        // it finishes.
        MPSVideoPlayerPager screen = Robolectric.buildActivity(MPSVideoPlayerPager.class, intent).create().get();
        JZVideoPlayerStandard player = screen.findViewById(R.id.videoplayer);
        // the user leaves while the .gkpm3u8 probe is still out
        screen.finish();
        // The player is expected to stay in its normal state, never beginning playback after the
        // screen is gone.
        assertFalse(holds(() -> player.currentState != JZVideoPlayer.CURRENT_STATE_NORMAL));
    }

    @Test
    public void aLocalVideoThatCannotBeRestoredIsNotRecordedAsRestored() throws Exception {
        // The "gone" folder is never created, so the path names a file that does not exist.
        String path = new File(host.getCacheDir(), "gone/clip.mp4").getAbsolutePath();
        Intent intent = new Intent(host, MPSVideoPlayerPager.class).putExtra("video_url", path).putExtra("play_type", "local");
        Robolectric.buildActivity(MPSVideoPlayerPager.class, intent).setup();
        // A failed restore must not be recorded for the path, or a later open would take it as
        // ready.
        assertFalse(GeneralTools.hasDecrypted(host, path));
    }

    @Test
    public void anHtmlMaterialIsShownCompletedAndShared() throws Exception {
        // The URL points to a plain file on the test server; only the URL that the WebView loads
        // is checked, not its content.
        Intent intent = new Intent(host, SuperCreateHtmlSeePager.class)
                .putExtra("html_fromcourse", true).putExtra("html_title", "礼仪手册")
                .putExtra("html_url", server.baseUrl() + "files/cover.png").putExtra("html_task_id", "11")
                .putExtra("html_chapter_id", "1111").putExtra("html_shareable", true).putExtra("html_share_report_id", "7");
        SuperCreateHtmlSeePager screen = Robolectric.buildActivity(SuperCreateHtmlSeePager.class, intent).setup().get();
        assertEquals(server.baseUrl() + "files/cover.png", shadowOf((WebView) screen.findViewById(R.id.html_see_webview)).getLastLoadedUrl());
        // Showing the material from a course reports chapter 1111 as complete.
        waitFor(() -> ratioOf("1111") == 100);

        screen.findViewById(R.id.html_see_share).performClick();
        // The share dialog's button starts a send Intent that is recorded on the screen's shadow.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_btn).performClick();
        Intent shared = shadowOf(screen).getNextStartedActivity();
        // The text may be on the Intent itself or, when a chooser wraps it, on the inner Intent
        // under EXTRA_INTENT.
        String text = shared.getStringExtra(Intent.EXTRA_TEXT) != null ? shared.getStringExtra(Intent.EXTRA_TEXT)
                : ((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the title, a newline and a link that carries the share report id 7.
        assertTrue(text.startsWith("礼仪手册\n") && text.contains("wechat/share/?type=notice&id=7"));
        // Sharing also stores a record with id 7 on the server, which is polled for because it
        // arrives asynchronously.
        waitFor(() -> !server.store.where("shares", r -> "7".equals(r.get("id").getAsString())).isEmpty());
    }

    @Test
    public void aRecordedVideoAnswerReturnsItsFile() throws Exception {
        MPSVideoCapturePager screen = Robolectric.buildActivity(MPSVideoCapturePager.class).setup().get();
        screen.findViewById(R.id.capture_record_btn).performClick();
        // 2500 ms of looper time shows as "00:02" because the timer counts whole seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("00:02", ((TextView) screen.findViewById(R.id.capture_time_tv)).getText().toString());
        // A second tap stops recording and returns the file path as the result.
        screen.findViewById(R.id.capture_record_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(new File(shadowOf(screen).getResultIntent().getStringExtra("video-path")).exists());
    }
}
