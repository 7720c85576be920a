/*
 * Draws a rounded horizontal progress bar: a light gray track across the full width, then a blue
 * gradient fill whose width is currentCount/maxCount of it. setMax and setProgress supply the
 * values, and setProgress clamps to the max and redraws. onMeasure stores the size that onDraw
 * uses.
 */
package com.quasaro.qclasssdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ShaderProgressBar extends View {
    /**
     * Gradient stops run from light blue to deeper blue, spread evenly across the filled part.
     */
    private static final int[] SECTION_COLORS = new int[]{Color.rgb(0, 198, 255), Color.rgb(0, 114, 255)};
    private float currentCount;
    private Paint mPaint;
    private int mWidth;
    private int mHeight;
    private float maxCount;

    public ShaderProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context);
    }

    public ShaderProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public ShaderProgressBar(Context context) {
        super(context);
        this.initView(context);
    }

    private void initView(Context context) {
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A fresh Paint each draw starts without a shader, so the track is drawn in plain gray
        // before the gradient is set.
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        // A corner radius of half the height rounds both ends into semicircles.
        int radius = this.mHeight / 2;
        System.out.println("max=" + this.maxCount + "  current=" + this.currentCount);
        this.mPaint.setColor(Color.rgb(237, 237, 237));
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, this.mWidth, this.mHeight), radius, radius, this.mPaint);
        // E.g. max 100 and current 25 give 0.25, so the fill spans a quarter of mWidth.
        float progressRatio = this.currentCount / this.maxCount;
        RectF progressRect = new RectF(0.0f, 0.0f, (float)this.mWidth * progressRatio, this.mHeight);
        // The gradient ends at the fill's right edge, so its whole color range fits inside the
        // filled length.
        LinearGradient shader = new LinearGradient(0.0f, 0.0f, (float)this.mWidth * progressRatio, this.mHeight, SECTION_COLORS, null, Shader.TileMode.MIRROR);
        this.mPaint.setShader(shader);
        canvas.drawRoundRect(progressRect, radius, radius, this.mPaint);
    }

    private int dipToPx(int dip) {
        float density = this.getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero; 10 dip at density 2.75 gives 27.5 + 0.5, truncated to 28 px.
        return (int)((float) dip * density + 0.5f * (float)(dip >= 0 ? 1 : -1));
    }

    public void setMax(float max) {
        this.maxCount = max;
    }

    public void setProgress(float current) {
        // Only values above the max are clamped; negative values pass through unchanged.
        this.currentCount = current > this.maxCount ? this.maxCount : current;
        this.invalidate();
    }

    public float getMax() {
        return this.maxCount;
    }

    public float getProgress() {
        return this.currentCount;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specModeWidth = View.MeasureSpec.getMode(widthMeasureSpec);
        int specModeSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int specModeHeight = View.MeasureSpec.getMode(heightMeasureSpec);
        int specModeHeightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // 1073741824 is MeasureSpec.EXACTLY and Integer.MIN_VALUE is AT_MOST, and both use the
        // given width; UNSPECIFIED gives a width of 0.
        this.mWidth = specModeWidth == 1073741824 || specModeWidth == Integer.MIN_VALUE ? specModeSize : 0;
        // AT_MOST and UNSPECIFIED (0) fall back to 10 dip; only EXACTLY uses the given height.
        this.mHeight = specModeHeight == Integer.MIN_VALUE || specModeHeight == 0 ? this.dipToPx(10) : specModeHeightSize;
        this.setMeasuredDimension(this.mWidth, this.mHeight);
    }
}
