/*
 * Drives a 40-row PullToRefreshListView, placed in a real activity window, with synthetic slow
 * drags and counts how often its refresh and last-item listeners fire. Each drag is a down, forty
 * moves 100 ms apart with the main looper run after each, then an up. setUp builds a fresh list
 * for every test, and the counters start at zero because JUnit makes a new instance per test.
 */
package gikoomlp.core.pulltorefresh.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {
    private PullToRefreshListView list;
    /**
     * Number of times the refresh listener has run.
     */
    private int refreshed;
    /**
     * Number of times the last-item listener has run.
     */
    private int lastShown;

    @Before
    public void setUp() {
        list = new PullToRefreshListView(RuntimeEnvironment.getApplication(), null);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < 40; i++) {
            items.add("item " + i);
        }
        list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, items));
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshed++;
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("12:00");
            }
        });
        list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            public void onLastItemVisible() {
                lastShown++;
            }
        });
        // a list takes touches only in a window
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(list);
        // Runs pending main-looper work so the list is measured and laid out before the first
        // touch arrives.
        layout();
    }

    private void layout() {
        // Runs every task due on the paused main looper, such as layout passes and anything the
        // list posted while handling touches.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags from y0 to y1 in slow steps (no fling), then lifts the finger. */
    private void drag(float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        // Forty steps of 100 ms make a slow pull. For example, a drag from 50 to 400 moves 8.75 px
        // per step, covering 350 px over 4 s.
        int steps = 40;
        for (int i = 1; i <= steps; i++) {
            t += 100;
            // Each y is y0 plus i fortieths of the distance, so the last move lands exactly on y1.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / steps, 0));
            layout();
        }
        // The 500 ms pause before the up keeps the release from reading as a fling.
        t += 500;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y1, 0));
        layout();
    }

    @Test
    public void pullingDownAtTheTopRefreshesOnceUntilComplete() {
        // 100 px of travel is expected to stay under the refresh threshold, while the 350 px pulls
        // below pass it.
        drag(50, 150); // too short a pull
        assertEquals(0, refreshed);

        drag(50, 400);
        assertEquals(1, refreshed);
        // A second full pull while the first refresh is still open must not call the listener
        // again.
        drag(50, 400); // still refreshing
        assertEquals(1, refreshed);

        // Ends the open refresh, so the next full pull counts again.
        list.onRefreshComplete();
        drag(50, 400);
        assertEquals(2, refreshed);
        assertEquals(0, lastShown);
    }

    @Test
    public void scrollingToTheEndCallsTheLastItemListener() {
        // Dragging upward scrolls the list down by 200 px; the test expects the last row not yet
        // to be in view.
        drag(400, 200); // some way down, the end not reached
        assertEquals(0, lastShown);
        // Repeats 380 px upward drags, at most ten, until the listener fires. Stopping at the
        // first call lets the next assertion check that it fired exactly once.
        for (int i = 0; i < 10 && lastShown == 0; i++) {
            drag(400, 20);
        }
        assertEquals(1, lastShown);
        // Positions include the header row, so item 39 sits at position 40.
        assertEquals(40, list.getRefreshableView().getLastVisiblePosition()); // 40 items after the header row
        // Away from the top, a downward drag scrolls the rows first, so no pull starts and
        // refreshed stays zero.
        drag(50, 400); // pulling down below the top scrolls back, no refresh
        assertEquals(0, refreshed);
    }
}
