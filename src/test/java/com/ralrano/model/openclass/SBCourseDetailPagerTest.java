/*
 * Follows a course from the open-class tab to its detail, collects it, and opens its mobile-task
 * chapter, whose preview reports progress back to the detail. It then removes the course on the
 * collection screen. The course record in the server's store is read once after collecting; the
 * later progress and removal checks read that same object again.
 */
package com.ralrano.model.openclass;

import static android.os.Looper.getMainLooper;
import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static com.ralrano.model.news.MPSNewsFragmentTest.afterDoubleClickWindow;
import static com.ralrano.model.admin.AdminLogin.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrano.model.main.TabOpenFragment;
import com.ralrano.model.mobiletask.MobileTaskNewPreviewPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.Reply;
import com.ralrano.utils.WithRestServer;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A course from the open class tab: catalog and summary, a chapter's progress, collecting it and removing it from the collection. */
@RunWith(RobolectricTestRunner.class)
public class SBCourseDetailPagerTest extends WithRestServer {

    @Test
    public void aChaptersProgressIsRecordedAndTheCollectedCourseIsRemovedFromTheCollection() throws Exception {
        new Reply().login(AppConfig.getRequestHelper("test"));
        // as the login stores it from the company's open_course
        Preferences.putBoolean("has_open_class", true);

        FragmentActivity tab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once; idling then runs the work it posted.
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TabOpenFragment()).commitNow();
        shadowOf(getMainLooper()).idle();
        ListView courses = ((PullToRefreshListView) tab.findViewById(R.id.refresh_listview)).getRefreshableView();
        waitFor(() -> ((HeaderViewListAdapter) courses.getAdapter()).getWrappedAdapter().getCount() == 2);
        int first = courses.getHeaderViewsCount();
        // The first row past the header views is the first course, which opens the detail.
        courses.performItemClick(courses.getChildAt(first), first, 0);
        Intent opened = shadowOf(tab).getNextStartedActivity();

        Activity detail = Robolectric.buildActivity(SBCourseDetailPager.class, opened).setup().get();
        ListView chapters = detail.findViewById(R.id.catalog_listview);
        waitFor(() -> chapters.getAdapter().getCount() == 2);
        assertEquals("第2章 门店陈列随手拍", chapterText(chapters, 1, R.id.catalog_item_title));
        TextView summary = detail.findViewById(R.id.outline_name);
        waitFor(() -> "咖啡制作入门".equals(summary.getText().toString()));

        click(detail.findViewById(R.id.titlebar_right_btn));
        // The right title-bar button collects the course; success shows as a toast and as
        // is_collect 1 on the record.
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject record = server.store.first("course_records", r -> r.get("course").getAsInt() == 2);
        assertEquals(1, record.get("is_collect").getAsInt());

        // the mobile-task chapter: its preview reports half of its two pages as seen
        afterDoubleClickWindow();
        // Position 1, id 1 is the second chapter; no row view is needed.
        chapters.performItemClick(null, 1, 1);
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chapter = shadowOf(detail).getNextStartedActivity();
        assertEquals(MobileTaskNewPreviewPager.class.getName(), chapter.getComponent().getClassName());
        // Only set up: building the preview is enough for it to report that its first page was
        // seen.
        Robolectric.buildActivity(MobileTaskNewPreviewPager.class, chapter).setup();
        // One of two pages seen gives 50%, shown in the chapter row.
        waitFor(() -> "50%".equals(chapterText(chapters, 1, R.id.catalog_item_ratio_tv)));
        // Progress is stored under the chapter's id in the record's ratios.
        assertEquals(50, record.getAsJsonObject("ratios").get("21").getAsInt());
        detail.onBackPressed();

        Activity collection = Robolectric.buildActivity(SBCollectionPager.class, new Intent()).setup().get();
        ListView collected = ((PullToRefreshListView) collection.findViewById(R.id.sb_collection_listview)).getRefreshableView();
        SBCollectListAdapter rows = (SBCollectListAdapter) ((HeaderViewListAdapter) collected.getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() == 1);
        assertEquals("咖啡制作入门", rows.getItem(0).getName());
        // Edit mode makes the row tap select the course for deletion.
        collection.findViewById(R.id.sb_collection_edit_btn).performClick();
        int row = collected.getHeaderViewsCount();
        collected.performItemClick(null, row, 0);
        click(collection.findViewById(R.id.sb_collection_delete_btn));
        waitFor(() -> rows.getCount() == 0);
        // Removing it resets is_collect to 0 and empties the list.
        assertEquals(0, record.get("is_collect").getAsInt());
    }

    private static String chapterText(ListView chapters, int position, int id) {
        // A null convertView makes the adapter build a fresh row, so the text reflects its current
        // data.
        View row = chapters.getAdapter().getView(position, null, chapters);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
