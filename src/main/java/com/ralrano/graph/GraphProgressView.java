/*
 * setRatioValue clamps the percentage and asks for a redraw. onDraw then paints the full grey
 * ring, a clockwise arc from the top whose sweep is 3.6 degrees per percent, and the number in the
 * centre. The arc colour is read from AppColorConfig on every draw, so a changed colour shows at
 * the next redraw.
 */
package com.ralrano.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralrano.oem.controller.AppColorConfig;

/**
 * 任务完成率的圆弧：灰色底环上按完成率(0~100)画出主题色的弧，中间写百分数
 */
public class GraphProgressView extends View {

    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mRatio;

    public GraphProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeWidth(3 * density);
        mBackPaint.setColor(Color.parseColor("#E0E0E0"));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(3 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * density);
        mTextPaint.setColor(Color.parseColor("#525252"));
    }

    /** 设置完成率，超出0~100时取边界值 */
    public void setRatioValue(int ratio) {
        mRatio = Math.max(0, Math.min(100, ratio));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = mBackPaint.getStrokeWidth();
        // The oval is inset by the stroke width so the stroke, centred on the path, is not clipped
        // at the edges; in a non-square view it becomes an ellipse.
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(mRect, 0, 360, false, mBackPaint);
        mArcPaint.setColor(AppColorConfig.TEXT_COLOR);
        // -90 starts the arc at twelve o'clock. For example, 25 gives 360 × 25 / 100 = 90 degrees,
        // ending at three o'clock.
        canvas.drawArc(mRect, -90, 360f * mRatio / 100, false, mArcPaint);
        // Ascent is negative, so subtracting half of ascent plus descent lowers the baseline until
        // the text sits centred on the middle of the view.
        float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mRatio + "%", getWidth() / 2f, y, mTextPaint);
    }
}
