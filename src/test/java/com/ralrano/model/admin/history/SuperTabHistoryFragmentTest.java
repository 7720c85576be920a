/*
 * Opens the console's records tab as the admin and checks three views. With all kinds, the list
 * holds one row per stored task, with the survey first. With the course kind, the single record
 * reports finish over total as 1/1. With the survey kind, clicking the record opens a dialog
 * titled with its name that lists each learner's progress.
 */
package com.ralrano.model.admin.history;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

/** The console's records: the published tasks of a kind, and a record's progress per learner. */
@RunWith(RobolectricTestRunner.class)
public class SuperTabHistoryFragmentTest extends WithRestServer {

    @Test
    public void recordsPerKindAndARecordsProgress() throws Exception {
        AdminLogin.login("guanli", "654321");
        MPSSuperPager console = Robolectric.buildActivity(MPSSuperPager.class).setup().get();
        console.findViewById(R.id.super_tab_record).performClick();
        ListView records = ((PullToRefreshListView) console.findViewById(R.id.record_list)).getRefreshableView();
        waitFor(() -> records.getCount() == 1 + server.store.all("tasks").size()); // the pull header's row first
        assertEquals("顾客满意度调查", ((JSONObject) records.getItemAtPosition(1)).getString("name"));

        console.findViewById(R.id.record_kind_course).performClick();
        waitFor(() -> records.getCount() == 1 + 1);
        JSONObject course = (JSONObject) records.getItemAtPosition(1);
        assertEquals("安全知识", course.getString("name"));
        // finish and total come from the record's extra object and are joined with a slash, so one
        // finished learner out of one gives 1/1.
        assertEquals("1/1", course.getJSONObject("extra").getString("finish") + "/" + course.getJSONObject("extra").getString("total"));

        console.findViewById(R.id.record_kind_survey).performClick();
        waitFor(() -> records.getCount() == 1 + 1 && "顾客满意度调查".equals(((JSONObject) records.getItemAtPosition(1)).optString("name")));
        // Waits past the click guard first; the click at position 1 then skips the header row.
        AdminLogin.click(records);
        records.performItemClick(null, 1, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("顾客满意度调查", ((TextView) progress.findViewById(ralrano.core.R.id.core_dialog_title)).getText().toString());
        // The message pairs the learner's name and a percentage, separated by two spaces: 0% for
        // the one learner of this survey.
        assertEquals("张小禹  0%", ((TextView) progress.findViewById(ralrano.core.R.id.core_dialog_message)).getText().toString());
    }
}
