/*
 * Robolectric test of the task centre fragment against the test REST server, run as one long
 * scenario on a single screen. It checks the ongoing list, a category filter, the finished tab,
 * and collecting and uncollecting a task through the collected tab. It then adds seven plans to
 * the store, pulls to refresh, and scrolls repeatedly until the seeded task shows again on a later
 * page. Every step waits on the displayed texts or on the store, because each tap triggers an
 * asynchronous request.
 */
package com.ralrano.model.task;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.WithRestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The task centre: headlines, tasks by status and category, collecting, refresh and paging. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class MPSTaskFragmentTest extends WithRestServer {

    private static int collect(int planId) {
        // Reads the stored collect flag of a plan; the test expects 1 once the plan is collected
        // and 0 once it is taken back.
        return server.store.byId("plans", planId).get("collect").getAsInt();
    }

    @After
    public void close() {
        TaskScreens.close();
    }

    @Test
    public void listsTasksByStatusAndCategoryCollectsRefreshesAndPages() throws Exception {
        MPSTaskFragment fragment = TaskScreens.show(new MPSTaskFragment());
        View root = fragment.getView();
        waitFor(() -> TaskScreens.texts(root).contains("新员工入职培训"));
        assertTrue(TaskScreens.texts(root).containsAll(java.util.Arrays.asList("大禹学堂年度盛典", "直播：开店准备", "门店陈列随手拍")));
        // 安全知识 is a finished task, so it must not show on the first tab.
        assertFalse(TaskScreens.texts(root).contains("安全知识"));

        // a category
        View labels = root.findViewById(R.id.refreshExpandList).findViewById(R.id.lable_contain);
        waitFor(() -> TaskScreens.find(labels, "入职培训") != null);
        TaskScreens.click(TaskScreens.find(labels, "入职培训"));
        waitFor(() -> !TaskScreens.texts(root).contains("门店陈列随手拍"));
        assertTrue(TaskScreens.texts(root).contains("新员工入职培训"));

        // the finished ones
        TaskScreens.click(root.findViewById(R.id.refreshExpandList).findViewById(R.id.task_head_tab2_tv));
        waitFor(() -> TaskScreens.texts(root).contains("安全知识"));
        assertFalse(TaskScreens.texts(root).contains("新员工入职培训"));

        // collect an ongoing one: the collected tab shows it; taking it back there removes it
        TaskScreens.click(root.findViewById(R.id.refreshExpandList).findViewById(R.id.task_head_tab1_tv));
        waitFor(() -> TaskScreens.row(root, "直播：开店准备") != null);
        TaskScreens.click(TaskScreens.row(root, "直播：开店准备").findViewById(R.id.group_favorite_status));
        // Waits on the store for plan 13, the one behind 直播：开店准备, so the collected tab is opened
        // only after the server has the change.
        waitFor(() -> collect(13) == 1);
        TaskScreens.click(root.findViewById(R.id.refreshExpandList).findViewById(R.id.task_head_tab4_tv));
        waitFor(() -> TaskScreens.row(root, "直播：开店准备") != null);
        assertTrue(TaskScreens.texts(root).contains("门店陈列随手拍"));
        TaskScreens.click(TaskScreens.row(root, "直播：开店准备").findViewById(R.id.group_favorite_status));
        // On the collected tab, taking the task back must both clear the flag and drop its row.
        waitFor(() -> collect(13) == 0 && !TaskScreens.texts(root).contains("直播：开店准备"));

        // new tasks come with a pull; past the page of 6 the rest come when the list is scrolled to its end
        TaskScreens.click(root.findViewById(R.id.refreshExpandList).findViewById(R.id.task_head_tab1_tv));
        waitFor(() -> TaskScreens.texts(root).contains("新员工入职培训"));
        JsonObject seedPlan = server.store.byId("plans", 11);
        // Adds seven copies of plan 11, with ids 50 to 56, titles 新任务0 to 新任务6, and a release_time
        // built from i.
        for (int i = 0; i < 7; i++) {
            JsonObject plan = seedPlan.deepCopy();
            plan.addProperty("id", 50 + i);
            plan.addProperty("title", "新任务" + i);
            plan.addProperty("release_time", "2026-12-1" + i + " 09:00:00");
            server.store.add("plans", plan);
        }
        View list = root.findViewById(R.id.refreshExpandList);
        // Dragging down from 100 to 1200 is the pull that refreshes the list.
        TaskScreens.drag(list, 100, 1200);
        waitFor(() -> TaskScreens.texts(root).contains("新任务6"));
        // Seven new plans with a page of six mean the seeded task is not on the first page after
        // the pull.
        assertFalse(TaskScreens.texts(root).contains("新员工入职培训"));
        // At most 20 upward drags, each waiting until the loading text is gone, so a list that
        // never reaches the task fails at the assertion instead of looping forever.
        for (int i = 0; i < 20 && !TaskScreens.texts(root).contains("新员工入职培训"); i++) {
            TaskScreens.drag(list, 700, 100);
            waitFor(() -> !TaskScreens.texts(root).contains("请稍候…"));
        }
        assertTrue(TaskScreens.texts(root).contains("新员工入职培训"));
    }
}
