/*
 * Checks that the course search loads each page only once. The test adds 24 copies of course 2
 * named with the search term, giving 25 matches. It then waits for both pages and idles the main
 * looper many more times to confirm that no extra request adds rows.
 */
package com.ralrano.model.openclass;

import static android.os.Looper.getMainLooper;
import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Reply;
import com.ralrano.utils.WithRestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The course search's paging. */
@RunWith(RobolectricTestRunner.class)
public class SBSearchMainPagerTest extends WithRestServer {

    @Test
    public void theSearchLoadsItsNextPageOnceWhileItsEndIsInSight() throws Exception {
        new Reply().login(AppConfig.getRequestHelper("test"));
        // 24 copies plus course 2 make 25 matches: a first page of 20 and a second of 5.
        for (int i = 0; i < 24; i++) {
            JsonObject course = server.store.byId("courses", 2).deepCopy();
            course.addProperty("id", 800 + i);
            course.addProperty("name", "咖啡课" + i);
            server.store.add("courses", course);
        }
        Activity search = Robolectric.buildActivity(SBSearchMainPager.class, new Intent()).setup().get();
        search.findViewById(R.id.sb_search_input).performClick();
        ((EditText) search.findViewById(R.id.sb_search_input)).setText("咖啡");
        search.findViewById(R.id.img_search).performClick();
        ListView results = search.findViewById(R.id.lv_search);
        // 20, then the last 5: each layout pass while the second page loads sees the list's end
        waitFor(() -> ((HeaderViewListAdapter) results.getAdapter()).getWrappedAdapter().getCount() == 25);
        // About fifty idle passes 10 ms apart give repeated layout passes the chance to ask again;
        // the count must stay at 25.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(25, ((HeaderViewListAdapter) results.getAdapter()).getWrappedAdapter().getCount());
    }
}
