/*
 * Paints one drawable across a tab-width slice of its own width, placed by the pager's page index
 * plus its scroll fraction. setViewPager subscribes to scroll and selection events, which update
 * the shared position and offset and request a redraw. onDraw reads the adapter's page count on
 * every draw.
 */
package ralrano.core.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A strip under a row of tab labels: a block one tab wide that follows the ViewPager as it
 * scrolls. The pager's adapter may be set after setViewPager.
 */
public class SlidingTabStrip extends View {

    private ViewPager mPager;
    private Drawable mBlock;
    private int mPosition;
    private float mOffset;

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlidingBlockDrawable(Drawable drawable) {
        mBlock = drawable;
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Starting at the pager's current page places the block correctly before any scroll event
        // arrives.
        mPosition = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mPosition = position;
                mOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                mOffset = 0;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PagerAdapter adapter = mPager == null ? null : mPager.getAdapter();
        // Nothing is drawn without a drawable, an adapter or any pages. The zero check also keeps
        // the next line from dividing by zero.
        if (mBlock == null || adapter == null || adapter.getCount() == 0) {
            return;
        }
        int tabWidth = getWidth() / adapter.getCount();
        // For example, a width of 300 with 3 pages gives tabWidth 100. Halfway from page 1 to page
        // 2 (offset 0.5), left is 150.
        int left = (int) ((mPosition + mOffset) * tabWidth);
        mBlock.setBounds(left, 0, left + tabWidth, getHeight());
        mBlock.draw(canvas);
    }
}
