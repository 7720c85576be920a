/*
 * Robolectric tests of the Me fragment, hosted through TaskScreens and loaded from the test REST
 * server. The first test waits for the points header and the task list, switches between status
 * tabs, opens a survey and an expired notice, and reads the points rules dialog. The second signs
 * in with an admin account and opens the admin console. It then sets the company's expiry in the
 * store to a past time and checks that the next tap shows a notice and starts nothing. clickGroup
 * and waitFor poll until rows exist, because the data arrives asynchronously.
 */
package com.ralrano.model.task;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralrano.model.admin.main.MPSSuperPager;
import com.ralrano.model.exam.MPSExamAndSurveyPager;
import com.ralrano.model.notice.ActionNoticePager;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.WithRestServer;

import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Me: the points header and rules, the message tasks by status, and the company's term before the admin console. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MPSMineFragmentTest extends WithRestServer {

    private static void clickGroup(View root, String task) {
        // The pull-to-refresh view wraps the real ExpandableListView, and item clicks have to go
        // to that inner list.
        ExpandableListView list = ((PullToRefreshExpandableListView) root.findViewById(R.id.refreshExpandList)).getRefreshableView();
        waitFor(() -> TaskScreens.row(root, task) != null);
        View row = TaskScreens.row(root, task);
        // The position comes from the row view itself, so it stays correct whatever groups lie
        // above it; the id argument is 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    @After
    public void close() {
        TaskScreens.close();
    }

    @Test
    public void showsPointsAndTheMessageTasksByStatus() throws Exception {
        // No credentials are given here, unlike the admin test below, which passes its own
        // account.
        MPSMineFragment fragment = TaskScreens.show(new MPSMineFragment());
        View root = fragment.getView();
        View tabs = root.findViewById(R.id.refreshExpandList);
        TextView score = root.findViewById(R.id.tab_mine_gei_score);
        // The rank text appearing is the sign that the points header has been filled from the
        // server.
        waitFor(() -> score.getText().toString().contains("排名"));
        waitFor(() -> TaskScreens.texts(root).contains("顾客满意度调查"));

        // a survey opens from its group
        clickGroup(root, "顾客满意度调查");
        Intent survey = TaskScreens.nextStarted(fragment.getActivity());
        assertEquals(MPSExamAndSurveyPager.class.getName(), survey.getComponent().getClassName());
        // The filter type 1 marks a survey; an exam opened from the task centre carries 0.
        assertEquals(1, survey.getIntExtra("exam_filter_type", 0));

        TaskScreens.click(tabs.findViewById(R.id.task_head_tab2_tv));
        waitFor(() -> TaskScreens.texts(root).contains("季度总结会签到"));
        assertFalse(TaskScreens.texts(root).contains("顾客满意度调查"));
        TaskScreens.click(tabs.findViewById(R.id.task_head_tab4_tv));
        waitFor(() -> TaskScreens.texts(root).contains("门店巡检通知"));
        TaskScreens.click(tabs.findViewById(R.id.task_head_tab3_tv));
        // The notice is shown on both the fourth and the third tab, so the absence of 季度总结会签到 is
        // what proves the third tab's list has replaced the fourth's.
        waitFor(() -> TaskScreens.texts(root).contains("门店巡检通知") && !TaskScreens.texts(root).contains("季度总结会签到"));
        // an expired notice opens to be read only
        clickGroup(root, "门店巡检通知");
        Intent notice = TaskScreens.nextStarted(fragment.getActivity());
        assertEquals(ActionNoticePager.class.getName(), notice.getComponent().getClassName());
        // The default is true, so a missing extra would fail this check as well as a true value.
        assertFalse(notice.getBooleanExtra("notice_editable", true));

        // the points rules
        TaskScreens.click(root.findViewById(R.id.score_detail_tv));
        // The dialog can be the latest yet not showing, or still lack its content view, so all
        // three conditions are polled together.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.content) != null);
        String rules = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
        assertTrue(rules, rules.startsWith("积分规则: 初始10分"));
    }

    @Test
    public void theAdminConsoleOpensOnlyWhileTheCompanysTermRuns() throws Exception {
        // Signs in with an account whose admin entry is expected to be visible.
        MPSMineFragment fragment = TaskScreens.show(new MPSMineFragment(), "guanli", "654321");
        View admin = fragment.getView().findViewById(R.id.tab_mine_toadmin);
        assertEquals(View.VISIBLE, admin.getVisibility());
        TaskScreens.click(admin);
        Intent console = TaskScreens.nextStarted(fragment.getActivity());
        assertEquals(MPSSuperPager.class.getName(), console.getComponent().getClassName());

        // Sets the first company's expired_time to a time already past, so that the next tap meets
        // an ended term.
        server.store.first("companies", c -> true).addProperty("expired_time", "2020-01-31 00:00:00");
        TaskScreens.click(admin);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_message) != null);
        Dialog told = ShadowDialog.getLatestDialog();
        assertEquals("管理权限已于2020/1/31停用，请联系李管理（400-0000-000）",
                ((TextView) told.findViewById(R.id.core_dialog_message)).getText().toString());
        TaskScreens.click(told.findViewById(R.id.core_dialog_positive));
        // Confirming the notice must start no activity, so the console stays closed.
        assertNull(shadowOf(fragment.getActivity()).getNextStartedActivity());
    }
}
