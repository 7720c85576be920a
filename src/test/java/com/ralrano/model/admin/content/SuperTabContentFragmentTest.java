/*
 * Logs the admin in and opens the console's content tab. For each kind button, it waits until the
 * list shows one material whose title and media_type match the seeded data. It then adds eleven
 * copies of material 1 to the server store and reloads videos to check paging. The first load
 * shows ten, and a scroll to the end followed by an idle scroll state brings in the remaining two.
 */
package com.ralrano.model.admin.content;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import com.ralrano.model.admin.AdminLogin;
import com.ralrano.model.admin.main.MPSSuperPager;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.WithRestServer;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The console's content library lists the materials of the chosen kind, ten at a time. */
@RunWith(RobolectricTestRunner.class)
public class SuperTabContentFragmentTest extends WithRestServer {

    @Test
    public void theLibraryListsMaterialsByKind() throws Exception {
        AdminLogin.login("guanli", "654321");
        MPSSuperPager console = Robolectric.buildActivity(MPSSuperPager.class).setup().get();
        console.findViewById(R.id.super_tab_content).performClick();
        ListView materials = ((PullToRefreshListView) console.findViewById(R.id.material_list)).getRefreshableView();
        int[] kinds = {R.id.material_kind_video, R.id.material_kind_pdf, R.id.material_kind_html, R.id.material_kind_mobiletask};
        String[] titles = {"礼仪示范视频", "礼仪手册", "排班表", "陈列范例"};
        // Aligned by index with kinds and titles: video expects media_type 0, pdf 1, html 6 and
        // mobile task 100.
        int[] mediaTypes = {0, 1, 6, 100};
        for (int i = 0; i < kinds.length; i++) {
            console.findViewById(kinds[i]).performClick();
            String title = titles[i];
            waitFor(() -> materials.getCount() == 1 + 1 && title.equals(((JSONObject) materials.getItemAtPosition(1)).optString("title"))); // after the pull header's row
            assertEquals(mediaTypes[i], ((JSONObject) materials.getItemAtPosition(1)).getInt("media_type"));
        }

        // twelve videos: ten, then the rest when the list's end shows
        for (int n = 1; n <= 11; n++) {
            JsonObject video = server.store.byId("materials", 1).deepCopy();
            video.addProperty("id", 1000 + n);
            video.addProperty("title", "示范视频" + n);
            // The day is 20 - n in two digits, so n = 1 gives day 19 and n = 11 gives day 09,
            // which makes each later copy older than the one before.
            video.addProperty("create_time", String.format("2026-09-%02d 10:00:00", 20 - n));
            server.store.add("materials", video);
        }
        console.findViewById(R.id.material_kind_video).performClick();
        waitFor(() -> materials.getCount() == 1 + 10);
        AbsListView.OnScrollListener scroll = shadowOf(materials).getOnScrollListener();
        // Simulates a scroll that shows the whole list, with first item 0 and every item visible,
        // and then the scroll settling to idle, as when a user reaches the end.
        scroll.onScroll(materials, 0, materials.getCount(), materials.getCount());
        scroll.onScrollStateChanged(materials, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Twelve videos in all (the seeded one plus eleven copies), plus the header row; the
        // oldest copy, number 11, comes last at position 12.
        waitFor(() -> materials.getCount() == 1 + 12);
        assertEquals("示范视频11", ((JSONObject) materials.getItemAtPosition(12)).optString("title"));
    }
}
