/*
 * A main-thread handler runs one task that advances the page and then reposts itself.
 * startAutoScroll clears any pending run before posting. A touch removes the pending run, and
 * lifting the finger reposts it if auto-scroll was started. Detaching removes the run and
 * attaching restarts it. The border mode can hand a swipe past either end over to the parent.
 */
package ralrano.core.component.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that turns to the next page every interval once startAutoScroll is called, back to
 * the first after the last. It holds still while touched or off the window.
 */
public class AutoScrollViewPager extends ViewPager {

    /** setSlideBorderMode: a swipe past the first or last page is left to the parent view. */
    private static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mInterval = 1500;
    private int mSlideBorderMode;
    private boolean mAutoScroll;
    private float mDownX;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With 0 or 1 page there is nothing to turn to, but the task still reposts itself and
            // checks again after the next interval.
            if (adapter != null && adapter.getCount() > 1) {
                int next = (getCurrentItem() + 1) % adapter.getCount();
                // For example, with 4 pages, page 3 goes to page 0 without animation, while every
                // other turn is animated.
                setCurrentItem(next, next != 0);
            }
            mHandler.postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void setSlideBorderMode(int mode) {
        mSlideBorderMode = mode;
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        mHandler.removeCallbacks(mScrollTask);
        // Removing first keeps repeated calls from stacking a second cycle.
        mHandler.postDelayed(mScrollTask, mInterval);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mHandler.removeCallbacks(mScrollTask);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mAutoScroll) {
            mHandler.postDelayed(mScrollTask, mInterval);
        }
        boolean handled = super.dispatchTouchEvent(ev);
        PagerAdapter adapter = getAdapter();
        // Dragging right on the first page, or left on the last, lets the parent intercept the
        // rest of the gesture. The direction is measured from the down point.
        if (mSlideBorderMode == SLIDE_BORDER_MODE_TO_PARENT && action == MotionEvent.ACTION_MOVE
                && adapter != null && getParent() != null) {
            int current = getCurrentItem();
            if ((current == 0 && ev.getX() > mDownX)
                    || (current == adapter.getCount() - 1 && ev.getX() < mDownX)) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return handled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a pager that was already started resumes; one never started stays still.
        if (mAutoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }
}
