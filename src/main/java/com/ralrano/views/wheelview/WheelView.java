/*
 * A custom-drawn wheel picker over a NumericWheelAdapter. onTouchEvent adds up the vertical drag
 * in mScrollOffset. Each time the drag passes half an item height, it moves the current item
 * through setCurrentItem and takes one item height off the offset. onDraw draws the current item
 * at the centre, shifted by that offset, with its neighbours above and below. Until an adapter
 * with at least one item is set, nothing is drawn and touches are not consumed.
 */
package com.ralrano.views.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮选择器：竖直排列 visibleItems 项，中间一项为当前项（后面跟着 label），上下拖动换项。
 * cyclic 时首尾相接。
 */
public class WheelView extends View {

	private NumericWheelAdapter mAdapter;
	private int mCurrentItem;
	private int mVisibleItems = 3;
	private boolean mIsCyclic;
	private String mLabel;

	private Paint mItemPaint;
	private Paint mValuePaint;
	private float mLastY;
	/**
	 * Pixel shift of the drawn rows from rest during a drag. It is reset to 0 on release.
	 */
	private float mScrollOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// scaledDensity follows the user's font-size setting, so the text scales with it, and so
		// do the rows through getItemHeight.
		float density = context.getResources().getDisplayMetrics().scaledDensity;
		mItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mItemPaint.setTextAlign(Paint.Align.CENTER);
		mItemPaint.setTextSize(18 * density);
		mItemPaint.setColor(Color.parseColor("#999999"));
		// A copy of the item paint, so the selected value keeps the same size and alignment and
		// differs only in colour.
		mValuePaint = new Paint(mItemPaint);
		mValuePaint.setColor(Color.parseColor("#222222"));
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		mAdapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		mIsCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void setLabel(String label) {
		mLabel = label;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mAdapter.getItemsCount();
		if (mIsCyclic) {
			// The double modulo also wraps negative indexes. With 60 items, -1 becomes 59 and 60
			// becomes 0.
			index = ((index % count) + count) % count;
		} else {
			// A non-cyclic wheel clamps the index instead, so -3 becomes 0 and 75 becomes 59 for
			// 60 items.
			index = Math.max(0, Math.min(count - 1, index));
		}
		mCurrentItem = index;
		invalidate();
	}

	private int getItemHeight() {
		// A row is twice the text size. 18sp at scaledDensity 2 gives 36px text and 72px rows.
		return (int) (mItemPaint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Asks for visibleItems rows of height, e.g. 3 × 72 = 216px. resolveSize then caps or
		// replaces this according to the parent's spec.
		setMeasuredDimension(width, resolveSize(getItemHeight() * mVisibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mAdapter.getItemsCount();
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		// The baseline of the centre row. Subtracting half of ascent + descent centres the glyphs
		// on the middle of the view, and the drag offset then moves them.
		float centerY = getHeight() / 2f + mScrollOffset - (mItemPaint.ascent() + mItemPaint.descent()) / 2;
		// One extra row is drawn beyond each visible half, so a row sliding in from the edge
		// during a drag is already there. With 3 visible items, rows -2..2 are drawn.
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mIsCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				// A non-cyclic wheel leaves the rows before the first item and after the last item
				// blank.
				continue;
			}
			Paint paint = i == 0 ? mValuePaint : mItemPaint;
			float y = centerY + i * itemHeight;
			canvas.drawText(mAdapter.getItem(index), centerX, y, paint);
			if (i == 0 && mLabel != null) {
				// The label starts 4px right of the value. Because text is drawn centred at x, its
				// centre is half the value width plus half the label width away from the centre.
				float x = centerX + paint.measureText(mAdapter.getItem(index)) / 2 + paint.measureText(mLabel) / 2 + 4;
				canvas.drawText(mLabel, x, y, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return false;
		}
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			// Stops parents such as scroll views or pagers from intercepting the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			mScrollOffset += event.getY() - mLastY;
			mLastY = event.getY();
			// 向下拖出半项换到上一项，向上拖换到下一项
			while (mScrollOffset > itemHeight / 2f && (mIsCyclic || mCurrentItem > 0)) {
				setCurrentItem(mCurrentItem - 1);
				// Taking off a full row keeps the drawing continuous. An offset of 40 with 72px
				// rows becomes -32, and the new current item stays 32px above the centre, where it
				// was drawn as the previous row. The loop also covers a fast move that spans
				// several rows in one event.
				mScrollOffset -= itemHeight;
			}
			while (mScrollOffset < -itemHeight / 2f && (mIsCyclic || mCurrentItem < mAdapter.getItemsCount() - 1)) {
				setCurrentItem(mCurrentItem + 1);
				mScrollOffset += itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release drops any partial offset, snapping the current item back to the centre
			// without animation.
			mScrollOffset = 0;
			invalidate();
			break;
		}
		// Every event is consumed, including the down, so the view receives the rest of the
		// gesture.
		return true;
	}
}
