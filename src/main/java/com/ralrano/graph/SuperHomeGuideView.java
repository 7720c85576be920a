package com.ralrano.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The connector line of the admin console's first-run guide: from the base point a line runs
 * down (top line), turns left or right in a quarter arc, runs across (centre line), turns down
 * again and runs down to the tab it points at (bottom line). The guide's thread grows each part
 * through the setters, so every change redraws with postInvalidate.
 */
public class SuperHomeGuideView extends View {

	public enum Direct {
		Left, Right
	}

	private Paint mPaint;
	private float mBaseX;
	private float mBaseY;
	private float mRadius;
	private int mTopLineOffset;
	private int mCenterLineOffset;
	private int mBottomLineOffset;
	private Direct mFirstArc;
	private boolean mSecondArc;

	public SuperHomeGuideView(Context context) {
		this(context, null);
	}

	public SuperHomeGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 16 * density;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * density);
		mPaint.setPathEffect(new android.graphics.DashPathEffect(new float[] {6 * density, 4 * density}, 0));
	}

	public void setBaseXY(float x, float y) {
		mBaseX = x;
		mBaseY = y;
		postInvalidate();
	}

	public void setTopLineOffset(int offset) {
		mTopLineOffset = offset;
		postInvalidate();
	}

	public void setCenterLineOffset(int offset) {
		mCenterLineOffset = offset;
		postInvalidate();
	}

	public void setBottomLineOffset(int offset) {
		mBottomLineOffset = offset;
		postInvalidate();
	}

	public void beginDrawFirstArc(Direct direct) {
		mFirstArc = direct;
		postInvalidate();
	}

	public void beginDrawSecondArc() {
		mSecondArc = true;
		postInvalidate();
	}

	/** Clears the line: nothing is drawn until it grows again. */
	public void reset() {
		mTopLineOffset = mCenterLineOffset = mBottomLineOffset = 0;
		mFirstArc = null;
		mSecondArc = false;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Path path = new Path();
		float x = mBaseX;
		float y = mBaseY + mTopLineOffset;
		path.moveTo(mBaseX, mBaseY);
		path.lineTo(x, y);
		if (mFirstArc != null) {
			// +1 to the right, -1 to the left: the arc's centre lies on that side of the line.
			int side = mFirstArc == Direct.Right ? 1 : -1;
			RectF oval = new RectF(x + (side - 1) * mRadius, y - mRadius, x + (side + 1) * mRadius, y + mRadius);
			path.arcTo(oval, side == 1 ? 180 : 0, side == 1 ? -90 : 90);
			x += side * (mRadius + mCenterLineOffset);
			y += mRadius;
			path.lineTo(x, y);
			if (mSecondArc) {
				oval = new RectF(x - mRadius, y, x + mRadius, y + 2 * mRadius);
				path.arcTo(oval, 270, side * 90);
				x += side * mRadius;
				y += mRadius + mBottomLineOffset;
				path.lineTo(x, y);
			}
		}
		canvas.drawPath(path, mPaint);
	}
}
