/*
 * Draws a progress pie. setProgress clamps the value and invalidates the view; onDraw then draws a
 * ring inset by the stroke width, and a filled wedge inside it that starts at the top and sweeps
 * clockwise.
 */
package com.ralrano.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度的饼图：一个圆环，里面按进度(0~100)填满扇形
 */
public class PinProgressView extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPiePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * setProgress keeps this in 0..100. It starts at 0, so a new view shows an empty ring.
     */
    private int mProgress;

    public PinProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2dp, converted to px with the screen density.
        mRingPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mRingPaint.setColor(Color.parseColor("#E53935"));
        mPiePaint.setColor(Color.parseColor("#E53935"));
    }

    /** 设置进度，超出0~100时取边界值 */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = mRingPaint.getStrokeWidth();
        // Insetting the oval by the stroke width keeps the outer half of the stroke inside the
        // view bounds.
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawOval(mRect, mRingPaint);
        // The pie sits two more stroke widths inside the ring, leaving a gap. For a 100px view
        // with a 4px stroke, the ring spans 4..96 and the pie 12..88.
        mRect.inset(2 * stroke, 2 * stroke);
        // The arc starts at -90 degrees, the top. A progress of 25 sweeps 90 degrees, and 100
        // sweeps the full circle.
        canvas.drawArc(mRect, -90, 360f * mProgress / 100, true, mPiePaint);
    }
}
