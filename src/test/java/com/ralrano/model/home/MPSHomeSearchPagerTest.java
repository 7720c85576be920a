/*
 * Checks the global search screen end to end against the test server, after a login through
 * AdminLogin. search types a query, taps the search button and waits until the result line shows
 * the expected total. open waits for the row with a given title, taps it and returns the intent it
 * started, taking it so the next open sees only its own. The single test searches twice. It opens
 * a notice, a question, a course's outline dialog and one of its chapters, and a news item, and
 * checks each target activity and the extras it carries.
 */
package com.ralrano.model.home;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrano.model.admin.AdminLogin;
import com.ralrano.model.main.MPSNewsPager;
import com.ralrano.model.mobiletask.MobileTaskNewPreviewPager;
import com.ralrano.model.news.MPSNewsFragmentTest;
import com.ralrano.model.notice.ActionNoticePager;
import com.ralrano.model.zhiliao.MPSZhiLiaoDetailPager;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.WithRestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The global search finds the learner's notices and courses, the news and the questions, and opens each. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class MPSHomeSearchPagerTest extends WithRestServer {

    /**
     * Kept in a field so close can drive the screen to destroy after the test.
     */
    private ActivityController<MPSHomeSearchPager> screen;
    private Activity search;

    @After
    public void close() {
        // the search leaves its listeners (MPSHomeSearchPager.listeners), which outlive a test
        screen.pause().stop().destroy();
    }

    /**
     * found is the total the result line must show; for example, 3 makes waitFor block until the
     * line reads "共找到3条结果".
     */
    private void search(String text, int found) {
        ((EditText) search.findViewById(R.id.search_input)).setText(text);
        AdminLogin.click(search.findViewById(R.id.search_btn));
        TextView result = search.findViewById(R.id.search_result_tv);
        waitFor(() -> ("共找到" + found + "条结果").equals(result.getText().toString()));
    }

    /** Taps the result row showing this title and gives the screen it opens. */
    private Intent open(String title) {
        // Rows exist only once the reply is bound, so the row is fetched again after waitFor has
        // seen it.
        ListView list = search.findViewById(R.id.search_list);
        waitFor(() -> row(list, title) != null);
        View row = row(list, title);
        MPSNewsFragmentTest.afterDoubleClickWindow();
        // The position comes from the adapter's view of the row, because child indices of a
        // ListView count only the laid-out rows and may differ from adapter positions.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        // peek waits without taking the intent; get then removes it, so a later open does not see
        // this one.
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        return shadowOf(search).getNextStartedActivity();
    }

    /**
     * Scans only the children currently laid out, so a row out of view is not found; the tall
     * screen of the class's Config keeps every result laid out. Returns null when no title
     * matches.
     */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.item_title_text);
            if (text != null && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void findsAndOpensEachKind() throws Exception {
        AdminLogin.login("xueyuan", "123456");
        screen = Robolectric.buildActivity(MPSHomeSearchPager.class, new Intent()).setup();
        search = screen.get();

        // This query gives three results: a notice, a question and a course, handled in turn
        // below.
        search("陈列", 3);
        Intent notice = open("陈列检查通知");
        assertEquals(ActionNoticePager.class.getName(), notice.getComponent().getClassName());
        assertEquals("9012", notice.getStringExtra("notice_task"));
        assertEquals("122", notice.getStringExtra("notice_submit_ratio_id"));
        Intent question = open("陈列照片怎么拍更清楚？");
        assertEquals(MPSZhiLiaoDetailPager.class.getName(), question.getComponent().getClassName());
        assertEquals(2, question.getIntExtra(MPSZhiLiaoDetailPager.RECEIVE_ID, 0));
        // a course: its outline, and a chapter opened in its row
        View course = row(search.findViewById(R.id.search_list), "陈列标准");
        AdminLogin.click(course.findViewById(R.id.img_course_icon));
        // The latest dialog counts only once it is showing and holds the outline's sections view,
        // since another dialog could still be the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.outline_sections) != null);
        Dialog outline = ShadowDialog.getLatestDialog();
        assertEquals("第1章  陈列范例", ((TextView) outline.findViewById(R.id.outline_sections)).getText().toString());
        outline.dismiss();
        AdminLogin.click((View) course.findViewById(R.id.chapter_title).getParent());
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent chapter = shadowOf(search).getNextStartedActivity();
        assertEquals(MobileTaskNewPreviewPager.class.getName(), chapter.getComponent().getClassName());
        assertEquals("1211", chapter.getStringExtra("usertask_id"));

        // A new search replaces the list with a single result, the news item, which opens the news
        // screen with its detail flag and news id.
        search("新品", 1);
        Intent news = open("冬季新品上市");
        assertEquals(MPSNewsPager.class.getName(), news.getComponent().getClassName());
        assertTrue(news.getBooleanExtra(MPSNewsPager.OPEN_DETAIL, false));
        assertEquals(2, news.getIntExtra(MPSNewsPager.OPEN_NEWS_ID, 0));
    }
}
