/*
 * Exercises the news screen against the server's store. The long test adds eleven copies of
 * article 2, then checks the category labels, the headline header and paging. It opens an article,
 * posts a comment and a praise, and hands the detail's result back to the list. The short test
 * checks that a tap on the header row starts nothing. afterDoubleClickWindow is shared with other
 * test classes: it waits out the screens' fast double-click guard before a further tap.
 */
package com.ralrano.model.news;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static com.ralrano.model.admin.AdminLogin.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrano.model.main.MPSNewsPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Reply;
import com.ralrano.utils.WithRestServer;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** News as the task centre opens it: categories, headlines, the paged list, an article with its comment and praise. */
@RunWith(RobolectricTestRunner.class)
public class MPSNewsFragmentTest extends WithRestServer {

    @Test
    public void anArticlesCommentAndPraiseReachTheServerAndTheListShowsTheNewCommentCount() throws Exception {
        new Reply().login(AppConfig.getRequestHelper("test"));
        // i runs from 10 to 20, giving eleven copies with ids 110 to 120; starting at 10 keeps
        // every day in create_time two digits.
        for (int i = 10; i < 21; i++) {
            // Deep-copied so that changing id, name and time does not alter the stored article 2.
            JsonObject old = server.store.byId("news", 2).deepCopy();
            old.addProperty("id", 100 + i);
            old.addProperty("name", "旧闻" + i);
            old.addProperty("create_time", "2026-10-" + i + " 09:00:00");
            server.store.add("news", old);
        }

        Activity pager = Robolectric.buildActivity(MPSNewsPager.class, new Intent()).setup().get();
        LinearLayout labels = pager.findViewById(R.id.lable_contain);
        PullToRefreshListView allList = pager.findViewById(R.id.news_all_listview);
        ListView list = allList.getRefreshableView();
        NewsListAdapter rows = (NewsListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // the first page (10) less the headline
        waitFor(() -> labels.getChildCount() == 3 && rows.getCount() == 9);
        assertEquals("行业资讯", ((TextView) labels.getChildAt(2).findViewById(R.id.lable_tv)).getText().toString());
        assertEquals("大禹学堂年度盛典", ((TextView) pager.findViewById(R.id.header_title)).getText().toString());
        assertEquals("冬季新品上市", rows.getItem(0).getName());

        // scrolled to its end, the list loads the next page
        allList.onScroll(list, 0, list.getCount(), list.getCount());
        allList.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 9 rows from the first page plus 4 from the second make 13.
        waitFor(() -> rows.getCount() == 13);

        // The third label switches to that category's own list, which has its own adapter.
        click(labels.getChildAt(2).findViewById(R.id.lable_tv));
        ListView categoryList = ((PullToRefreshListView) pager.findViewById(R.id.news_category_listview)).getRefreshableView();
        NewsListAdapter categoryRows = (NewsListAdapter) ((HeaderViewListAdapter) categoryList.getAdapter()).getWrappedAdapter();
        waitFor(() -> categoryRows.getCount() == 10);
        assertEquals("旧闻20", categoryRows.getItem(1).getName());
        // Back to the first label, so the list of all news is showing again for the item tap.
        click(labels.getChildAt(0).findViewById(R.id.lable_tv));

        // The first position past the header views is the first ordinary article row.
        int position = list.getHeaderViewsCount();
        // The label tap was just made, so the test waits past the half-second guard or the item
        // tap would be ignored.
        afterDoubleClickWindow();
        list.performItemClick(list.getChildAt(position), position, 0);
        ShadowActivity.IntentForResult opened = shadowOf(pager).getNextStartedActivityForResult();
        // The row opens article 2, passing its id as news_id.
        assertEquals(2, opened.intent.getIntExtra("news_id", 0));

        // Built from the recorded Intent, since Robolectric does not start the detail itself.
        Activity detail = Robolectric.buildActivity(MPSNewsDetailPager.class, opened.intent).setup().get();
        TextView name = detail.findViewById(R.id.news_detail_name);
        waitFor(() -> "冬季新品上市".equals(name.getText().toString()));
        WebView content = detail.findViewById(R.id.news_detail_content);
        // The article body goes in through loadDataWithBaseURL; the shadow keeps the last data
        // passed.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("三款冬季饮品本周上市"));

        ((EditText) detail.findViewById(R.id.news_detail_comment_input)).setText("新品很好喝");
        click(detail.findViewById(R.id.news_detail_comment_send));
        ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.news_detail_listview)).getRefreshableView();
        // Sending adds the comment to the detail's own list: one row.
        waitFor(() -> ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter().getCount() == 1);
        assertEquals("新品很好喝", server.store.first("news_comments", c -> c.get("news").getAsInt() == 2).get("content").getAsString());
        assertEquals("评论 1", ((TextView) detail.findViewById(R.id.news_detail_comment_count)).getText().toString());

        click(detail.findViewById(R.id.news_detail_praise_layout));
        TextView praise = detail.findViewById(R.id.news_detail_praise_count);
        waitFor(() -> "1".equals(praise.getText().toString()));
        assertEquals(1, server.store.byId("news", 2).get("praise_num").getAsInt());

        detail.onBackPressed();
        // Going back sets RESULT_OK and carries the new comment count in news_comment_count.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(1, result.getIntExtra("news_comment_count", 0));
        // Hands the detail's result to the list as onActivityResult would; the first row's comment
        // count becomes 1.
        shadowOf(pager).receiveResult(opened.intent, Activity.RESULT_OK, result);
        waitFor(() -> rows.getCount() > 0 && rows.getItem(0).getCommentCount() == 1);
    }

    @Test
    public void aTapOnTheHeadlineHeaderOpensNothing() throws Exception {
        new Reply().login(AppConfig.getRequestHelper("test"));
        Activity pager = Robolectric.buildActivity(MPSNewsPager.class, new Intent()).setup().get();
        ListView list = ((PullToRefreshListView) pager.findViewById(R.id.news_all_listview)).getRefreshableView();
        waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
        // Position 0 is the headline header, so no activity is queued.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(pager).getNextStartedActivityForResult());
    }

    public static void afterDoubleClickWindow() {
        // 510 ms is just past the half-second window; waitFor polls the wall clock until it has
        // passed.
        long end = System.currentTimeMillis() + 510;
        waitFor(() -> System.currentTimeMillis() >= end);
    }
}
