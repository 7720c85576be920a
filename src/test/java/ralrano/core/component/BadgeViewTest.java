/*
 * Attaches a BadgeView to an ImageView that sits second in a LinearLayout. It checks that the icon
 * is wrapped in a FrameLayout at the same index, with the icon first and the badge on top, that
 * the count shows as text, and that a count of zero hides the badge.
 */
package ralrano.core.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BadgeViewTest {

    @Test
    public void showsTheCountOverItsTargetAndHidesAtZero() {
        LinearLayout bar = new LinearLayout(RuntimeEnvironment.getApplication());
        // This filler first child puts the icon at index 1, so finding the wrapper at index 1
        // shows the icon's position is kept.
        bar.addView(new View(bar.getContext()));
        ImageView icon = new ImageView(bar.getContext());
        bar.addView(icon);
        BadgeView badge = new BadgeView(bar.getContext());

        badge.setBadgeCount(3);
        badge.setTargetView(icon);
        // Calling setTargetView again with the same icon must neither nest a second wrapper nor
        // add the badge twice, hence the expected child count of 2.
        badge.setTargetView(icon);
        FrameLayout wrapper = (FrameLayout) bar.getChildAt(1);
        assertSame(icon, wrapper.getChildAt(0));
        assertSame(badge, wrapper.getChildAt(1));
        assertEquals(2, wrapper.getChildCount());
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        badge.setBadgeCount(0);
        assertEquals(View.GONE, badge.getVisibility());
    }
}
