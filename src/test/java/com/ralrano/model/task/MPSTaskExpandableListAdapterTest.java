/*
 * Robolectric test of a course chapter's offline download in the task centre, from the tap to the
 * file on disk and back to removal. It fakes a connected Wi-Fi network, expands the course, and
 * taps the video chapter's download button. It then follows the progress preference from 0 to 100
 * and checks the saved file against the stub file. Playing the chapter must start the player with
 * the local path, and confirming removal must delete both the file and the progress entry.
 */
package com.ralrano.model.task;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;

import com.ralrano.model.admin.AdminLogin;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.WithRestServer;

import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A course chapter downloaded for offline use (its progress in the row), played from the file, and removed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MPSTaskExpandableListAdapterTest extends WithRestServer {

    @After
    public void close() {
        TaskScreens.close();
    }

    @Test
    public void aChapterDownloadsPlaysFromTheFileAndIsRemoved() throws Exception {
        MPSTaskFragment fragment = TaskScreens.show(new MPSTaskFragment());
        View root = fragment.getView();
        ConnectivityManager cm = (ConnectivityManager) fragment.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the activity an active, connected Wi-Fi network before any download is started.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ExpandableListView list = ((PullToRefreshExpandableListView) root.findViewById(R.id.refreshExpandList)).getRefreshableView();
        waitFor(() -> TaskScreens.row(root, "新员工入职培训") != null);
        View group = TaskScreens.row(root, "新员工入职培训");
        // Expanding the course group is what makes its chapter rows exist.
        list.performItemClick(group, list.getPositionForView(group), 0);
        waitFor(() -> TaskScreens.row(root, "2. 礼仪示范视频") != null);

        String url = server.baseUrl() + "files/clip.mp4";
        // Progress is kept in this preference file under "111" followed by the file URL, for
        // example "111" + baseUrl + "files/clip.mp4".
        SharedPreferences progress = fragment.getActivity().getSharedPreferences("media_progress.pref", Context.MODE_PRIVATE);
        AdminLogin.click(TaskScreens.row(root, "2. 礼仪示范视频").findViewById(R.id.child_chapter_download_btn));
        // Read straight after the tap, so a 0 here shows that the entry is written before the
        // download finishes.
        assertEquals(0, progress.getInt("111" + url, -1));
        // The recycle button appearing marks the end of the download, and the progress must then
        // read 100.
        waitFor(() -> TaskScreens.row(root, "2. 礼仪示范视频").findViewById(R.id.child_chapter_recycle_btn).isShown());
        assertEquals(100, progress.getInt("111" + url, -1));
        File saved = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.ralrano.phone.dayu/files/media/vid_111_clip.mp4");
        // A matching length with stubs/data/files/clip.mp4 shows the whole file was written.
        assertEquals(new File("stubs/data/files/clip.mp4").length(), saved.length());

        // read offline: the chapter plays from the file
        TaskScreens.click((View) TaskScreens.find(root, "2. 礼仪示范视频").getParent());
        Intent play = TaskScreens.nextStarted(fragment.getActivity());
        assertEquals(MPSVideoPlayerPager.class.getName(), play.getComponent().getClassName());
        assertEquals("local", play.getStringExtra("play_type"));
        // The player gets the absolute path of the saved file instead of the server URL.
        assertEquals(saved.getAbsolutePath(), play.getStringExtra("video_url"));

        // removed after the question
        TaskScreens.click(TaskScreens.row(root, "2. 礼仪示范视频").findViewById(R.id.child_chapter_recycle_btn));
        // Removal happens only after the confirmation dialog's positive button is pressed.
        TaskScreens.click(ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_positive));
        waitFor(() -> TaskScreens.row(root, "2. 礼仪示范视频").findViewById(R.id.child_chapter_download_btn).isShown());
        assertFalse(saved.exists());
        assertFalse(progress.contains("111" + url));
        // The handbook chapter's row does not show a download button, so only the video chapter
        // offers one.
        assertTrue(TaskScreens.row(root, "1. 礼仪手册").findViewById(R.id.child_chapter_download_btn).getVisibility() != View.VISIBLE);
    }
}
