/*
 * Hosts TabOpenFragment in a plain FragmentActivity and drives its three course pages over a
 * server store extended with eight copies of course 1. The new-courses page shows 8 rows and loads
 * two more after a scroll to its end, and the popular page orders by click count. The by-category
 * page narrows to a chosen child category. The search button starts SBSearchMainPager, whose
 * search for a word reports one course. Last, SBCategoryPager, opened with a category's id and
 * name, loads its rows in two pages. page, rows and name read the ViewPager's fragments and the
 * adapter wrapped under the lists' header views.
 */
package com.ralrano.model.main;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrano.model.openclass.SBCategoryPager;
import com.ralrano.model.openclass.SBCourseFragment;
import com.ralrano.model.openclass.SBSearchMainPager;
import com.ralrano.modules.SBCollectEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Reply;
import com.ralrano.utils.WithRestServer;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The open class tab: new, popular and by-category courses with paging, a category's page and the course search. */
@RunWith(RobolectricTestRunner.class)
public class TabOpenFragmentTest extends WithRestServer {

    @Test
    public void courseListsPageAndFilterByCategoryAndSearchFindsACourse() throws Exception {
        new Reply().login(AppConfig.getRequestHelper("test"));
        for (int i = 0; i < 8; i++) {
            // deepCopy keeps course 1 itself unchanged; each copy gets id 700 + i, its own name, i
            // clicks and creation day i + 1, so the copies differ in both orderings.
            JsonObject course = server.store.byId("courses", 1).deepCopy();
            course.addProperty("id", 700 + i);
            course.addProperty("name", "门店课程" + i);
            course.addProperty("click_num", i);
            course.addProperty("create_time", "2026-10-0" + (i + 1) + " 10:00:00");
            server.store.add("courses", course);
        }

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views can be found on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TabOpenFragment()).commitNow();
        ViewPager pages = host.findViewById(R.id.vp_sb);
        // Runs the work posted to the main looper so the pager's pages exist before page reads
        // them.
        shadowOf(getMainLooper()).idle();
        PullToRefreshListView newList = page(pages, 0);
        // The first page shows 8 of the 10 courses; the scroll below brings the other 2.
        waitFor(() -> rows(newList) == 8);
        assertEquals("咖啡制作入门", name(newList, 0));
        // Reports items 0 to 8 of 9 as visible, that is the end of the list, and then idle, which
        // starts the next page.
        newList.onScroll(newList.getRefreshableView(), 0, 9, 9);
        newList.onScrollStateChanged(newList.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> rows(newList) == 10);

        host.findViewById(R.id.tv_like).performClick();
        PullToRefreshListView popular = page(pages, 1);
        waitFor(() -> rows(popular) == 8);
        assertEquals("咖啡制作入门", name(popular, 0));
        assertEquals("门店服务礼仪", name(popular, 1));

        host.findViewById(R.id.tv_all).performClick();
        shadowOf(getMainLooper()).idle();
        PullToRefreshListView byCategory = page(pages, 2);
        waitFor(() -> rows(byCategory) == 8);
        ListView categories = host.findViewById(R.id.lv_fenlei);
        waitFor(() -> categories.getAdapter().getCount() == 2);
        // Picks the second parent category and then its second child, whose name the tab shows
        // afterwards.
        categories.performItemClick(null, 1, 0);
        ListView children = host.findViewById(R.id.lv_fenlei_children);
        assertEquals(2, children.getAdapter().getCount());
        children.performItemClick(null, 1, 0);
        assertEquals("咖啡", ((TextView) host.findViewById(R.id.tv_all)).getText().toString());
        // Only one course belongs to that category, so the list narrows to it.
        waitFor(() -> rows(byCategory) == 1);
        assertEquals("咖啡制作入门", name(byCategory, 0));

        host.findViewById(R.id.tv_search).performClick();
        Intent searchIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(SBSearchMainPager.class.getName(), searchIntent.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(SBSearchMainPager.class, searchIntent).setup().get();
        search.findViewById(R.id.sb_search_input).performClick();
        ((EditText) search.findViewById(R.id.sb_search_input)).setText("咖啡");
        search.findViewById(R.id.img_search).performClick();
        TextView count = search.findViewById(R.id.tv_search_title);
        // The title stays empty until the search reply arrives, so any text marks the answer.
        waitFor(() -> count.getText().length() > 0);
        assertEquals("共搜索到1门课程", count.getText().toString());

        Intent categoryIntent = new Intent(host, SBCategoryPager.class).putExtra("id", "1").putExtra("name", "服务");
        Activity category = Robolectric.buildActivity(SBCategoryPager.class, categoryIntent).setup().get();
        ListView categoryList = category.findViewById(R.id.lv_search);
        // the end of the first page (8) is in sight, so the second follows
        waitFor(() -> ((HeaderViewListAdapter) categoryList.getAdapter()).getWrappedAdapter().getCount() == 9);
        // The title shows the category's name with its course count.
        assertEquals("服务(9)", ((TextView) category.findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * Reaches the page's fragment through the pager adapter's getItem and returns the refresh list
     * in its view.
     */
    private static PullToRefreshListView page(ViewPager pages, int index) {
        View page = ((SBCourseFragment) ((android.support.v4.app.FragmentPagerAdapter) pages.getAdapter()).getItem(index)).getView();
        return page.findViewById(R.id.refresh_listview);
    }

    /**
     * Gives 0 before an adapter is set, so waits can start before the first reply; otherwise it
     * counts the wrapped adapter, which leaves out header views.
     */
    private static int rows(PullToRefreshListView list) {
        return list.getRefreshableView().getAdapter() == null ? 0
                : ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * Each item of the wrapped adapter is a CollectResults, whose name is the course name shown.
     */
    private static String name(PullToRefreshListView list, int row) {
        return ((SBCollectEntity.CollectResults) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter())
                .getWrappedAdapter().getItem(row)).getName();
    }
}
