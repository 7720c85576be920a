/*
 * Tests the tools tab of the main screen against the tools collection of the server store.
 * openTools logs in, clears the first-start flag, opens the main screen, taps the tools bar and
 * waits for at least two rows. tools finds the tab's pull list, and pull fakes a finger pulling it
 * down. The tests cover paging, a pull during a page load, a failed refresh, click counting, a
 * tool without content, and replies that arrive after the screen is destroyed. Two tests change
 * shared store entries and put them back in a finally block, so later tests see the seeded tools.
 */
package com.ralrano.model.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrano.app.MPSApplication;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.Reply;
import com.ralrano.utils.Screen;
import com.ralrano.utils.WithRestServer;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The tools tab: the server's tools page by page; a click is counted by the server and opens the tool. */
@RunWith(RobolectricTestRunner.class)
public class TabToolFragmentTest extends WithRestServer {

    /**
     * Counts data rows only, leaving out the header and footer positions of the list's adapter.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Logs in and opens the main screen; its tools tab is then shown with its first page. */
    private static ActivityController<MPSMainPager> openTools() throws Exception {
        new Reply().login(AppConfig.getRequestHelper("test"));
        Preferences.putBoolean("is_first_start_main", false);
        ActivityController<MPSMainPager> main = Robolectric.buildActivity(MPSMainPager.class,
                new Intent(MPSApplication.instance(), MPSMainPager.class)).setup();
        main.get().findViewById(R.id.tool_bar).performClick();
        // The seeded store holds two tools, so two rows mark the first page as loaded.
        Screen.until(() -> rows(tools(main).getRefreshableView()) >= 2);
        return main;
    }

    private static PullToRefreshListView tools(ActivityController<MPSMainPager> main) {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof TabToolFragment) {
                return (PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_listview);
            }
        }
        return null;
    }

    /** A finger pulls the list down past the header's height and lets go. */
    private static void pull(PullToRefreshListView view) {
        // Every event uses x 0 and time 0; only y moves, from 0 to 2000 pixels, past the header's
        // height, so the release starts a refresh.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 2000, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 2000, 0));
    }

    @Test
    public void aPullWhileTheNextPageLoadsReloadsTheListWhenThatLoadEnds() throws Exception {
        // With the two seeded tools this gives 12, so the first page has 10 and a second page of 2
        // is still loading when the pull comes.
        List<JsonObject> added = new ArrayList<JsonObject>();
        for (int i = 0; i < 10; i++) {
            JsonObject tool = new JsonObject();
            tool.addProperty("id", 200 + i);
            tool.addProperty("click_num", 0);
            tool.add("content", new JsonArray());
            added.add(server.store.add("tools", tool));
        }
        try {
            PullToRefreshListView pull = tools(openTools());
            final ListView list = pull.getRefreshableView();
            Screen.until(() -> rows(list) == 10);
            AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
            // The scroll to the end starts the next-page request, and the pull follows at once
            // while that request is still out.
            scroll.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            pull(pull);
            // The pull is taken as a refresh even though the page load is still running.
            assertTrue(pull.isRefreshing());
            assertTrue(Screen.until(() -> !pull.isRefreshing()));
            // Once the refresh ends, the list shows the first page again, 10 rows and not 12, so
            // the appended page does not outlast the reload.
            Screen.until(() -> rows(list) == 10);
            assertEquals(10, rows(list));
        } finally {
            for (JsonObject tool : added) {
                server.store.remove("tools", tool);
            }
        }
    }

    @Test
    public void aToolWithoutContentOpensNothingOnceItsClickIsCounted() throws Exception {
        JsonObject tool = server.store.byId("tools", 2);
        // Without content, the tool's click has nothing to open; the removed element is put back
        // in finally, since the store is shared.
        JsonElement content = tool.remove("content");
        try {
            ActivityController<MPSMainPager> main = openTools();
            ListView list = tools(main).getRefreshableView();
            int clicks = tool.get("click_num").getAsInt();
            // Position header count + 1 is the second data row, tool 2.
            list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
            // Waits for the server to answer the click request; by then the counter has grown by
            // one, and nothing has been started.
            awaitRepliesTo("toolkit/tool/click");
            assertEquals(clicks + 1, tool.get("click_num").getAsInt());
            assertNull(shadowOf(main.get()).getNextStartedActivity());
        } finally {
            tool.add("content", content);
        }
    }

    @Test
    public void aFailedRefreshKeepsTheRowsShownWithoutTheErrorView() throws Exception {
        PullToRefreshListView pull = tools(openTools());
        ListView list = pull.getRefreshableView();
        int shown = rows(list);
        // The server refuses this token, so the refresh fails.
        Preferences.putString("token", "expired");
        pull(pull);
        assertTrue(Screen.until(() -> !pull.isRefreshing()));
        assertEquals(shown, rows(list));
        // The rows stay, so the empty view stays hidden.
        assertEquals(View.GONE, list.getEmptyView().getVisibility());
    }

    @Test
    public void aClickCountedAfterTheScreenIsGoneOpensNothing() throws Exception {
        ActivityController<MPSMainPager> main = openTools();
        ListView list = tools(main).getRefreshableView();
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        // The screen is destroyed before the click reply arrives, so that reply reaches a screen
        // that is gone and must start nothing.
        main.pause().stop().destroy();
        awaitRepliesTo("toolkit/tool/click");
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void aReloadRefusedAfterTheScreenIsGoneShowsNothing() throws Exception {
        ActivityController<MPSMainPager> main = openTools();
        Preferences.putString("token", "expired");
        pull(tools(main));
        // The refusal of the reload arrives only after the destroy, so no screen may be started
        // from it.
        main.pause().stop().destroy();
        awaitRepliesTo("toolkit/tool");
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void listsTheToolsPageByPageAndAClickIsCountedAndOpensTheTool() throws Exception {
        // Ten tools with ids 3 to 12, each holding one content item, wrapped under "content", that
        // points at the server's PDF.
        for (int i = 3; i <= 12; i++) {
            JsonObject content = new JsonObject();
            content.addProperty("id", 30 + i);
            content.addProperty("name", "工具" + i);
            content.addProperty("url", server.baseUrl() + "files/doc.pdf");
            JsonObject wrap = new JsonObject();
            wrap.add("content", content);
            JsonArray contents = new JsonArray();
            contents.add(wrap);
            JsonObject tool = new JsonObject();
            tool.addProperty("id", i);
            tool.addProperty("click_num", 0);
            tool.add("content", contents);
            server.store.add("tools", tool);
        }

        ActivityController<MPSMainPager> main = openTools();
        MPSMainPager pager = main.get();
        final ListView list = tools(main).getRefreshableView();
        // 12 tools in all, so the first page stops at 10.
        Screen.until(() -> rows(list) == 10);
        assertEquals(10, rows(list));

        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        scroll.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The scroll to the end loads the remaining 2.
        Screen.until(() -> rows(list) == 12);
        assertEquals(12, rows(list));

        int first = list.getHeaderViewsCount();
        TextView title = (TextView) list.getAdapter().getView(first, null, list).findViewById(R.id.goldfish_title_tv);
        // The first row is the store's tool 1, titled with its content's name.
        assertEquals("排班表", title.getText().toString());
        list.performItemClick(null, first, 0);
        Screen.until(() -> shadowOf(pager).peekNextStartedActivity() != null);
        Intent next = shadowOf(pager).getNextStartedActivity();
        // The click opens the HTML viewer with the content's name and url as extras, and the
        // server counts it, so tool 1's counter reads 1.
        assertEquals(SuperCreateHtmlSeePager.class.getName(), next.getComponent().getClassName());
        assertEquals("排班表", next.getStringExtra("html_title"));
        assertEquals(server.baseUrl() + "files/doc.pdf", next.getStringExtra("html_url"));
        assertEquals(1, server.store.byId("tools", 1).get("click_num").getAsInt());
    }
}
