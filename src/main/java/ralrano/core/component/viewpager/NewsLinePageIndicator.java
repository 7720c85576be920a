/*
 * Registers itself with the pager and records the selected page. It forwards every page event to
 * one optional listener. Drawing lays out one fixed-width rectangle per adapter page, centred as a
 * group. The page count is read on each draw.
 */
package ralrano.core.component.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One line per page of a ViewPager, side by side and centred; the current page's line in the
 * selected colour. It passes the pager's page changes on to the listener set here.
 */
public class NewsLinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mUnselectedPaint = new Paint();
    private final Paint mSelectedPaint = new Paint();
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mLineWidth;

    public NewsLinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 12 dp by default; for example, 36 px at density 3.
        mLineWidth = 12 * context.getResources().getDisplayMetrics().density;
        mUnselectedPaint.setColor(Color.parseColor("#BBBBBB"));
        mSelectedPaint.setColor(Color.parseColor("#1E88E5"));
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // The indicator is added as a listener rather than replacing one, so the pager's other
        // listeners keep their events.
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = viewPager.getCurrentItem();
        invalidate();
    }

    /**
     * Only one listener is kept. A later call replaces the earlier one, and null stops forwarding.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        invalidate();
    }

    public void setSelectedColor(int color) {
        mSelectedPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        // This centres the row. For example, 5 lines of 12 px in a 100 px view run from 20 to 80.
        // If the lines are wider than the view, left goes negative and the ends are cut off.
        float left = (getWidth() - count * mLineWidth) / 2;
        for (int i = 0; i < count; i++) {
            canvas.drawRect(left + i * mLineWidth, 0, left + (i + 1) * mLineWidth, getHeight(),
                    i == mCurrentPage ? mSelectedPaint : mUnselectedPaint);
        }
    }

    /**
     * Scroll offsets don't move the highlight. Only onPageSelected does, so the selected line
     * jumps once a page is chosen.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
