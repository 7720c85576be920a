/*
 * Runs a three-page AutoScrollViewPager with a 3000 ms interval on Robolectric's paused main
 * looper, advancing time by hand. It checks that pages turn from 0 to 1 to 2 and back to 0, and
 * that each turn reaches, through the NewsLinePageIndicator, the listener set on it. The indicator
 * is bound to the pager before that listener is set, and auto scroll is started last.
 */
package ralrano.core.component.viewpager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The headline carousel: pages turn by themselves and the indicator passes each turn on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoScrollViewPagerTest {

    @Test
    public void turnsEveryIntervalWrapsAndReportsThroughTheIndicator() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoScrollViewPager pager = new AutoScrollViewPager(activity, null);
        NewsLinePageIndicator indicator = new NewsLinePageIndicator(activity, null);
        LinearLayout root = new LinearLayout(activity);
        // Fixed sizes give the pager and the indicator real dimensions once the activity lays them
        // out.
        root.addView(pager, 300, 100);
        root.addView(indicator, 300, 4);
        activity.setContentView(root);

        pager.setSlideBorderMode(2);
        pager.setInterval(3000);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            // Each page is a blank view added to the container and returned as its own key, which
            // isViewFromObject then matches by identity.
            public Object instantiateItem(ViewGroup container, int position) {
                View v = new View(container.getContext());
                container.addView(v);
                return v;
            }
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        indicator.setViewPager(pager);
        final List<Integer> selected = new ArrayList<Integer>();
        // The listener is set on the indicator rather than the pager, so the recorded selections
        // show that the indicator passes the pager's page changes on.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) { selected.add(position); }
        });
        pager.startAutoScroll();

        // 2900 ms is just short of the first interval, so the pager must still show page 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(0, pager.getCurrentItem());
        for (int expected : new int[] {1, 2, 0}) {
            // The expected turns fall at 3000, 6000 and 9000 ms, so the checks at 5900, 8900 and
            // 11900 ms see pages 1, 2 and then 0 after the wrap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            assertEquals(expected, pager.getCurrentItem());
        }
        // Exactly three selections are expected: one per turn, with none for the initial page 0.
        assertEquals("[1, 2, 0]", selected.toString());
    }
}
