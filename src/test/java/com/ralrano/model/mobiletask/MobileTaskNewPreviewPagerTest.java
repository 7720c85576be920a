/*
 * Drives the mobile-task preview screen with Robolectric against the REST server inherited from
 * WithRestServer. Before each test it logs in, opens the task detail, taps its submit button and
 * keeps the Intent that tap starts. Each preview Intent is built from that Intent by
 * Work.toPreview. One test pages through the preview and checks the counter, the title and each
 * page's fragment. The others publish through the confirm and success dialogs, then inspect the
 * works, materials and plans in the server's store, and hand the editor's result back to the
 * detail.
 */
package com.ralrano.model.mobiletask;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Reply;
import com.ralrano.utils.WithRestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Jobs 3 and 4: a work previewed page by page, then published from the preview. */
@RunWith(RobolectricTestRunner.class)
public class MobileTaskNewPreviewPagerTest extends WithRestServer {
    /**
     * Rebuilt before each test; the publishing test later hands it the editor's result so it
     * reloads its list of works.
     */
    private MPSMobileTaskDetailPager detail;
    /**
     * Recorded rather than launched, because Robolectric does not start activities; its task
     * extras are copied into every preview Intent.
     */
    private Intent toEditor;

    @BeforeClass
    public static void uploadHost() {
        // Routes uploads to this same server for every test in the class, so the files a publish
        // hands in end up in its store.
        System.setProperty("qiniu_upload_host", server.baseUrl() + "upload/");
    }

    @AfterClass
    public static void clearUploadHost() {
        // Cleared once all tests have run, so the property does not reach other test classes run
        // in the same JVM.
        System.clearProperty("qiniu_upload_host");
    }

    /** The task's detail as the task centre opens it, and its Intent to the editor. */
    @Before
    public void openDetail() throws Exception {
        // Logs the test user in through the app's request helper before any screen that loads from
        // the server is built.
        new Reply().login(AppConfig.getRequestHelper("test"));
        detail = Work.detail(server);
        // The tap only records an editor Intent; getNextStartedActivity reads it back and removes
        // it from the queue.
        detail.findViewById(R.id.mobile_submit_btn).performClick();
        toEditor = shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void previewShowsTheCoverThenEachPage() throws Exception {
        // The Intent carries two media, an image with a voice note and a video; with the cover
        // page in front, the pager has three pages.
        MobileTaskNewPreviewPager preview = Robolectric.buildActivity(MobileTaskNewPreviewPager.class,
                Work.toPreview(toEditor, "本周橱窗")).setup().get();
        TextView number = preview.findViewById(R.id.pager_num);
        TextView title = preview.findViewById(R.id.plan_title);
        ViewPager pager = preview.findViewById(R.id.fragment_vp);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        // The counter is 1-based over cover plus media: the cover is "1/3".
        assertEquals("1/3", number.getText().toString());
        assertEquals("随手拍首页预览", title.getText().toString());
        assertEquals("本周橱窗", text(pages.getItem(0), R.id.first_title));

        preview.findViewById(R.id.img_next).performClick();
        // The page change is posted to the main looper; idling runs it so the counter and title
        // update before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/3", number.getText().toString());
        assertEquals("随手拍内容预览", title.getText().toString());
        assertTrue(pages.getItem(1) instanceof MobileTaskPreviewImageFragment);
        assertEquals("入口处的新品陈列", text(pages.getItem(1), R.id.tv_description));
        // The image page has a voice note attached, so its record button is visible.
        assertEquals(View.VISIBLE, pages.getItem(1).getView().findViewById(R.id.plan_record_btn).getVisibility());

        preview.findViewById(R.id.img_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", number.getText().toString());
        assertTrue(pages.getItem(2) instanceof MobileTaskPreviewVideoFragment);
        assertEquals("收银台讲解", text(pages.getItem(2), R.id.tv_description));
        // On the third and last page the next arrow is disabled.
        assertFalse(preview.findViewById(R.id.img_next).isEnabled());
    }

    @Test
    public void publishingUploadsThePagesHandsInTheWorkAndTheDetailShowsIt() throws Exception {
        // Counted first because the store already holds works from its seed data and earlier
        // tests; the new work is expected at exactly this index.
        int handedIn = server.store.all("mobiletask_works").size();
        MobileTaskNewPreviewPager preview = publish("本周橱窗");
        // After the success dialog is confirmed, the preview closes with RESULT_OK for the editor.
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

        List<JsonObject> works = server.store.where("mobiletask_works", w -> true);
        assertEquals(handedIn + 1, works.size());
        JsonObject work = works.get(handedIn);
        // These ids link the work to the task opened by Work.detail, which passes plan 31.
        assertEquals("3101", work.get("mtask").getAsString());
        assertEquals("9031", work.get("task").getAsString());
        assertEquals("311", work.get("usertask").getAsString());
        assertTrue(work.get("big_cover").getAsString().startsWith(server.baseUrl() + "files/"));
        // the conf file is the material handed in; it names the uploaded files, not the local ones
        JSONObject conf = conf(work);
        assertEquals("本周橱窗", conf.getJSONObject("cover").getString("title"));
        JSONArray result = conf.getJSONArray("result");
        // The cover's first result points at the same uploaded file as big_cover, not at the local
        // temp file.
        assertEquals(work.get("big_cover").getAsString(), result.getJSONObject(0).getString("url"));
        assertTrue(result.getJSONObject(0).getString("audio").endsWith(".mp3"));
        assertTrue(result.getJSONObject(1).getString("audio").startsWith(server.baseUrl() + "files/"));
        assertEquals("收银台讲解", result.getJSONObject(1).getString("text"));
        // the video also went to the learner's material library
        assertEquals(1, server.store.where("materials", m -> m.get("creator").getAsInt() == 1 && m.get("url").getAsString().endsWith(".mp4")).size());
        // handing in completed the learner's item of the task
        assertEquals(100, server.store.byId("plans", 31).get("ratio").getAsInt());

        // the editor returns RESULT_OK to the detail, which reads the works again
        shadowOf(detail).receiveResult(toEditor, Activity.RESULT_OK, new Intent());
        ListView list = detail.findViewById(R.id.mobile_work_list);
        // The reload runs asynchronously, so the test polls until the list has one more row than
        // before.
        waitFor(() -> list.getAdapter().getCount() == handedIn + 1);
        // The newly handed-in work is expected in the first row.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张小禹", ((TextView) row.findViewById(R.id.work_user)).getText().toString());
    }

    @Test
    public void aSecondWorkOfTheSameLearnerCarriesItsOwnPages() throws Exception {
        // Both works come from the same setup and differ only in title, so each conf can be
        // matched to its publish.
        publish("第一周橱窗");
        publish("第二周橱窗");
        List<JsonObject> works = server.store.where("mobiletask_works", w -> true);
        // The last two works in store order are the two just published.
        JsonObject first = works.get(works.size() - 2);
        JsonObject second = works.get(works.size() - 1);
        assertEquals("第一周橱窗", conf(first).getJSONObject("cover").getString("title"));
        assertEquals("第二周橱窗", conf(second).getJSONObject("cover").getString("title"));
        // each work keeps its own uploaded pages
        assertFalse(first.get("big_cover").equals(second.get("big_cover")));
    }

    /**
     * The first confirm answers the publish prompt. Uploads run asynchronously, so the test waits
     * for the success message, and the second confirm dismisses it.
     */
    private MobileTaskNewPreviewPager publish(String title) throws Exception {
        MobileTaskNewPreviewPager preview = Robolectric.buildActivity(MobileTaskNewPreviewPager.class,
                Work.toPreview(toEditor, title)).setup().get();
        // Work.tap clicks and then idles the main looper, so the publish prompt is showing before
        // it is confirmed.
        Work.tap(preview.findViewById(R.id.update_page));
        Work.dialogConfirm();
        waitFor(() -> "素材上传成功".equals(Work.dialogMessage()));
        Work.dialogConfirm();
        return preview;
    }

    private static JSONObject conf(JsonObject work) throws Exception {
        // work_resources holds the id of a material whose url is the conf file; that file is
        // fetched from the server over HTTP.
        String url = server.store.byId("materials", work.get("work_resources").getAsString()).get("url").getAsString();
        try (InputStream in = new URL(url).openStream()) {
            // Read as UTF-8, since the conf holds non-ASCII titles and descriptions.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static String text(Fragment page, int id) {
        // Requires the fragment to have a view; getView returns null before the fragment's view
        // has been created.
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }
}
