/*
 * Fills the replacement server with special exams for user 1, logs in and opens the special exam
 * list. It then checks that the first page holds ten rows and that scrolling to the end loads the
 * rest. Finally, a row's click must start the exam pager in exam mode for exam 701.
 */
package com.ralrano.model.exam.specialexam;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrano.model.exam.MPSExamAndSurveyPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Reply;
import com.ralrano.utils.WithRestServer;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The special exams: a list paged as it scrolls, whose row opens its exam. */
@RunWith(RobolectricTestRunner.class)
public class MPSSpecialExamListPagerTest extends WithRestServer {

    @Test
    public void theListLoadsItsNextPageAtItsEndAndARowOpensItsExam() throws Exception {
        // eleven more special exams of the learner: two pages of ten
        for (int i = 2; i <= 12; i++) {
            JsonObject info = new JsonObject();
            info.addProperty("name", "季度考核" + i);
            info.addProperty("exam_name", "服务知识考试");
            info.addProperty("exam_id", 701);
            info.addProperty("status", 1);
            info.addProperty("exam_begin_time", "2026-12-20 09:00:00");
            info.addProperty("exam_end_time", "2026-12-20 11:00:00");
            JsonObject exam = new JsonObject();
            JsonArray users = new JsonArray();
            users.add(1);
            exam.add("users", users);
            exam.addProperty("status", 1);
            exam.add("exam_task_info", info);
            server.store.add("special_exams", exam);
        }
        new Reply().login(AppConfig.getRequestHelper("MPSSpecialExamListPagerTest"));

        MPSSpecialExamListPager screen = Robolectric.buildActivity(MPSSpecialExamListPager.class).setup().get();
        PullToRefreshListView refresh = (PullToRefreshListView) screen.findViewById(R.id.mine_refresh_listview);
        ListView list = refresh.getRefreshableView();
        // The list wraps the adapter in a HeaderViewListAdapter because of the pull header, so
        // rows are read from the wrapped adapter.
        SpecialExamListAdapter rows = (SpecialExamListAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // onCreate and onResume each ask for the first page: both replies are in before the scroll
        awaitReplies(MPSSpecialExamListPager.TAG);
        assertEquals(10, rows.getCount());

        // scrolled to the end: the next page joins
        refresh.onScroll(list, 0, list.getCount(), list.getCount());
        refresh.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> rows.getCount() == 12);
        TextView title = (TextView) rows.getView(11, null, list).findViewById(R.id.exam_task_title);
        assertEquals("季度考核12", title.getText().toString());

        // the list's first row is the pull header: the first exam is at 1
        list.performItemClick(rows.getView(0, null, list), 1, 0);
        Intent exam = shadowOf(screen).getNextStartedActivity();
        assertEquals(MPSExamAndSurveyPager.class.getName(), exam.getComponent().getClassName());
        // Every added exam carries exam id 701, which the started intent passes on as its data id.
        assertEquals("701", exam.getStringExtra(MPSExamAndSurveyPager.ExamFilter.DATA_ID));
        assertEquals(MPSExamAndSurveyPager.ExamFilter.Type.EXAM, exam.getIntExtra(MPSExamAndSurveyPager.ExamFilter.TYPE, -1));
    }
}
