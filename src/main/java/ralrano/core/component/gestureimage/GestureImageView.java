/*
 * Keeps one matrix for the picture. fit() resets it whenever the drawable or the view size
 * changes, dropping any zoom and pan. After that, gestures change it in place. The scale detector
 * multiplies it around the pinch focus, and single-finger moves translate it by the distance from
 * the last recorded point.
 */
package ralrano.core.component.gestureimage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture fitted to the view, zoomed by pinching and moved by
 * dragging.
 */
public class GestureImageView extends ImageView {

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private float mLastX;
    private float mLastY;

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw with the matrix passed to setImageMatrix.
        // Other scale types compute their own matrix instead.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the detector first, so isInProgress below already reflects this
        // event.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning pauses while two fingers are down or a pinch runs. The last point still
                // updates, so the next pan starts without a jump.
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    setImageMatrix(mMatrix);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking moves to another finger. For example, if pointer 0
                // lifts, tracking continues from pointer 1, so the pan doesn't jump to where the
                // lifted finger was.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(remaining);
                mLastY = event.getY(remaining);
                break;
        }
        return true;
    }

    /** Centres the picture, scaled to fit inside the view. */
    private void fit() {
        Drawable d = getDrawable();
        // setImageDrawable runs from ImageView's constructor, before the matrix exists.
        if (mMatrix == null || d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // For example, a 1000x500 picture in a 500x500 view gets scale 0.5. It becomes 500x250 and
        // is shifted down by 125 to centre it.
        float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(),
                (float) getHeight() / d.getIntrinsicHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
                (getHeight() - d.getIntrinsicHeight() * scale) / 2);
        setImageMatrix(mMatrix);
    }
}
