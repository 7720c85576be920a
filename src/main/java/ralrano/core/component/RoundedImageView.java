/*
 * Draws the image clipped to a rounded rectangle the size of the view. It then strokes a border
 * one density-pixel wide just inside that outline, unless the border colour is fully transparent.
 * The corner radius is fixed at construction from the screen density.
 */
package ralrano.core.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners and a thin border (head photos, task icons).
 */
public class RoundedImageView extends ImageView {

    private final float mRadius;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClip = new Path();
    private final RectF mRect = new RectF();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // This is 8 dp in pixels; for example, on a density-2 screen the radius is 16 px.
        mRadius = 8 * density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(density);
        mBorderPaint.setColor(Color.parseColor("#DDDDDD"));
    }

    /** 0 (transparent) draws no border. */
    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        mClip.reset();
        mClip.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
        // Any colour with alpha 0 skips the border, not only the value 0.
        if (Color.alpha(mBorderPaint.getColor()) != 0) {
            float half = mBorderPaint.getStrokeWidth() / 2;
            // A stroke is centred on its path, so insetting by half its width keeps the whole line
            // inside the view. For example, a 2 px stroke shrinks the rect by 1 px on each side.
            mRect.inset(half, half);
            canvas.drawRoundRect(mRect, mRadius, mRadius, mBorderPaint);
        }
    }
}
