/*
 * Checks, in Robolectric against the test REST server, the learner's mobile-task list and the
 * detail screen that a row opens. The list loads asynchronously; its rows are built straight from
 * the adapter, and a click's Intent is taken from the list's shadow and used to build the detail
 * activity. The detail is checked only after its loading dialog has closed, since its fields are
 * filled in from the server's reply.
 */
package com.ralrano.model.mobiletask;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Reply;
import com.ralrano.utils.WithRestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the learner's mobile tasks, as Me opens them, and one task's detail. */
@RunWith(RobolectricTestRunner.class)
public class MPSMobileTaskPagerTest extends WithRestServer {

    @Test
    public void listsTheLearnersMobileTasksAndOpensOnesDetail() throws Exception {
        new Reply().login(AppConfig.getRequestHelper("test"));
        // An empty Intent is enough because the list takes its data from the logged-in session and
        // the server.
        MPSMobileTaskPager list = Robolectric.buildActivity(MPSMobileTaskPager.class, new Intent()).setup().get();
        ListView tasks = list.findViewById(R.id.mobile_task_list);
        // The adapter is filled after the server replies, so the test polls for the first row.
        waitFor(() -> tasks.getAdapter().getCount() > 0);
        // of the learner's plans only the one whose item is a mobile task
        assertEquals(1, tasks.getAdapter().getCount());
        // getView builds the row directly from the adapter, so its fields can be read without a
        // layout pass.
        View row = tasks.getAdapter().getView(0, null, tasks);
        assertEquals("本周橱窗陈列随手拍", ((TextView) row.findViewById(R.id.task_title)).getText().toString());
        assertEquals("未开始", ((TextView) row.findViewById(R.id.task_status)).getText().toString());

        tasks.performItemClick(row, 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(MPSMobileTaskDetailPager.class.getName(), intent.getComponent().getClassName());
        // A task that has not been started is opened as editable.
        assertTrue(intent.getBooleanExtra("mCanEdit", false));
        MPSMobileTaskDetailPager detail = Robolectric.buildActivity(MPSMobileTaskDetailPager.class, intent).setup().get();
        // The detail shows a loading dialog while it fetches; its fields are final once the dialog
        // closes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("拍下本周的橱窗陈列", ((TextView) detail.findViewById(R.id.mobile_title)).getText().toString());
        assertEquals("用照片、视频和语音说明你门店本周的橱窗陈列：新品的位置、价签和灯光。",
                ((TextView) detail.findViewById(R.id.mobile_description)).getText().toString());
        // The deadline is shown with its label and a full timestamp from the task's data.
        assertEquals("截止时间：2099-12-31 23:59:59", ((TextView) detail.findViewById(R.id.mobile_expired)).getText().toString());
        // no work handed in yet; the learner may hand one in
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mobile_work_empty).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mobile_submit_btn).getVisibility());
    }
}
