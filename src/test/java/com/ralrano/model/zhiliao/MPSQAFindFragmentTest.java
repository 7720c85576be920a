/*
 * Drives the find part of the question-and-answer screen against the test REST server, and holds
 * the helpers the other question tests import: a polling wait, the drawn title of a list row, the
 * inner list of a find page, and opening the find screen. openFind clicks the Q&A bar, then the
 * find switch, then waits until the second subject tab has text, because the tabs are filled from
 * a server response. The test signs in first, reads the tabs and the latest list, picks a subject
 * from the grid, reopens the screen to see that choice kept, and taps a question to check the
 * detail intent.
 */
package com.ralrano.model.zhiliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Reply;
import com.ralrano.utils.WithRestServer;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MPSQAFindFragmentTest extends WithRestServer {

    /** Waits (5 s at most) for done, running the main looper meanwhile, its clock going with the wall clock. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, so the loop gives up after about 5 s even if done never
        // holds. Each pass moves the main looper's clock on by 10 ms and sleeps 10 ms, so
        // responses from the server thread can land and their main-thread callbacks run.
        long end = System.currentTimeMillis() + 5000;
        boolean held;
        // held keeps the last result, so the assertion reports the state at the moment the loop
        // stopped rather than a fresh read.
        while (!(held = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(held);
    }

    /** The title of a list row as the list draws it (in a pull-to-refresh list, row 0 is its header). */
    static String rowTitle(ListView list, int position) {
        // getView with a null convertView builds a new row from the adapter instead of reading an
        // on-screen child, so rows that are not laid out can be read too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.itemCenterText)).getText().toString();
    }

    /** The question list of a page of the find pager. */
    static ListView page(MPSMainPager main, int index) {
        ViewPager pager = main.findViewById(R.id.qa_find_viewpager);
        // Relies on getItem handing back the fragment the pager already shows; a fragment whose
        // view was never created gives null here, and the next line then throws.
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index).getView();
        return ((PullToRefreshListView) page.findViewById(R.id.mine_refresh_listview)).getRefreshableView();
    }

    static MPSMainPager openFind() throws Exception {
        MPSMainPager main = Robolectric.buildActivity(MPSMainPager.class).setup().get();
        main.findViewById(R.id.qa_bar).performClick();
        main.findViewById(R.id.find_switch_btn).performClick();
        waitFor(() -> main.findViewById(R.id.qa_find_tab2_tv) != null
                && !((TextView) main.findViewById(R.id.qa_find_tab2_tv)).getText().toString().isEmpty());
        return main;
    }

    static String tab(MPSMainPager main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void findShowsTheSubjectTabsKeepsTheChosenOneAndOpensAQuestion() throws Exception {
        new Reply().signIn("xueyuan", "123456");
        MPSMainPager main = openFind();
        // The four tab texts are joined with spaces so that one assertion checks both their texts
        // and their order.
        assertEquals("最新 李管理 王培训 赵陈列", tab(main, R.id.qa_find_tab1_tv) + " " + tab(main, R.id.qa_find_tab2_tv) + " "
                + tab(main, R.id.qa_find_tab3_tv) + " " + tab(main, R.id.qa_find_tab4_tv));
        ListView latest = page(main, 0);
        waitFor(() -> latest.getCount() == 4);
        assertEquals("新员工第一周该学什么？", rowTitle(latest, 1));
        assertEquals("陈列照片怎么拍更清楚？", rowTitle(latest, 2));

        // the fourth subject ("other") chosen from the grid moves to the second tab, its questions there, and is kept
        main.findViewById(R.id.qa_find_arrow_img).performClick();
        GridView grid = main.findViewById(R.id.gridView);
        // Position 3 is the fourth grid entry; the row view is built only because performItemClick
        // needs a view.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        assertEquals("其他", tab(main, R.id.qa_find_tab2_tv));
        ListView other = page(main, 1);
        waitFor(() -> other.getCount() == 3 && "陈列照片怎么拍更清楚？".equals(rowTitle(other, 1)));
        // A new MPSMainPager is opened, so the chosen subject has to outlive the first activity
        // instance.
        MPSMainPager again = openFind();
        // Worked case: before the choice, tabs 2 to 4 held three subjects. The chosen subject
        // takes tab 2, the former tabs 2 and 3 move to 3 and 4, and the former tab 4 drops out.
        assertEquals("其他 李管理 王培训", tab(again, R.id.qa_find_tab2_tv) + " " + tab(again, R.id.qa_find_tab3_tv)
                + " " + tab(again, R.id.qa_find_tab4_tv));

        // Clicks the laid-out child at index 1 of the first screen's latest list, the row after
        // the pull header; its question must have id 1, which reaches the detail screen as the
        // dataid extra.
        latest.performItemClick(latest.getChildAt(1), 1, 0);
        // Read at once, without a wait, so the click has to start the detail screen synchronously.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MPSZhiLiaoDetailPager.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("dataid", -1));
    }
}
