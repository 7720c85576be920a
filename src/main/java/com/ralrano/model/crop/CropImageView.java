/*
 * Fits the bitmap centred in the view through mMatrix, and keeps both the image's on-screen
 * rectangle and the crop frame in view coordinates. getCropRect maps the frame back to bitmap
 * pixels through the inverse matrix. layoutImage runs on setImageBitmap and onSizeChanged and
 * resets the frame each time. A touch-down picks the frame or a corner with heldPart; each move
 * then shifts or resizes the frame, clamped to the image and to a minimum size.
 */
package com.ralrano.model.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted to the view with a crop frame over it. Dragging inside the frame moves it,
 * dragging one of its corners sizes it; the frame never leaves the picture.
 */
public class CropImageView extends View {

    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();
    private final RectF mImageRect = new RectF();
    private final RectF mFrame = new RectF();
    private final Paint mShade = new Paint();
    private final Paint mBorder = new Paint();
    /**
     * Corners are grabbed within 24 dp on each axis, and the frame is kept at least 48 dp wide and
     * high.
     */
    private final float mTouchSlop, mMinSize;
    // -1: nothing held, 0: the whole frame, 1-4: the corner left-top, right-top, right-bottom, left-bottom
    private int mHeld = -1;
    private float mLastX, mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = 24 * density;
        mMinSize = 48 * density;
        // The semi-transparent black drawn over the picture outside the frame.
        mShade.setColor(0x99000000);
        mBorder.setColor(Color.WHITE);
        mBorder.setStyle(Paint.Style.STROKE);
        mBorder.setStrokeWidth(2 * density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        layoutImage();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** Fits the picture into the view and starts the frame a tenth inside its edges. */
    private void layoutImage() {
        // Needs both a bitmap and a measured size; whichever arrives second does the layout.
        if (mBitmap == null || getWidth() == 0) {
            return;
        }
        // CENTER keeps the aspect ratio. For example, a 1000 by 500 bitmap in a 500 by 500 view is
        // scaled by 0.5 to the rectangle 0,125 to 500,375, and the frame starts inset by 50 and
        // 25, at 50,150 to 450,350.
        mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mImageRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(mImageRect);
        mFrame.set(mImageRect);
        mFrame.inset(mImageRect.width() / 10, mImageRect.height() / 10);
    }

    /** The frame in the bitmap's pixels. */
    public Rect getCropRect() {
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        RectF r = new RectF(mFrame);
        inverse.mapRect(r);
        // Rounding can pass the edge by a pixel; the intersect below clips it back to the bitmap.
        Rect rect = new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
        rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, mMatrix, null);
        // Four shade bands: full-width bands above and below the frame, then the left and right
        // strips beside it.
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mFrame.top, mShade);
        canvas.drawRect(mImageRect.left, mFrame.bottom, mImageRect.right, mImageRect.bottom, mShade);
        canvas.drawRect(mImageRect.left, mFrame.top, mFrame.left, mFrame.bottom, mShade);
        canvas.drawRect(mFrame.right, mFrame.top, mImageRect.right, mFrame.bottom, mShade);
        canvas.drawRect(mFrame, mBorder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHeld = heldPart(x, y);
                mLastX = x;
                mLastY = y;
                // A touch outside the frame is not taken, so the gesture is left to others.
                return mHeld != -1;
            case MotionEvent.ACTION_MOVE:
                if (mHeld == 0) {
                    // The move is clamped so the frame stays on the image; for example, with the
                    // frame's left at 60 and the image's left at 50, dx can be no less than -10.
                    float dx = Math.max(mImageRect.left - mFrame.left, Math.min(mImageRect.right - mFrame.right, x - mLastX));
                    float dy = Math.max(mImageRect.top - mFrame.top, Math.min(mImageRect.bottom - mFrame.bottom, y - mLastY));
                    mFrame.offset(dx, dy);
                } else if (mHeld > 0) {
                    // The finger is first clamped to the image; then only the held corner's two
                    // edges move, and each stays at least mMinSize from the opposite edge.
                    x = Math.max(mImageRect.left, Math.min(mImageRect.right, x));
                    y = Math.max(mImageRect.top, Math.min(mImageRect.bottom, y));
                    if (mHeld == 1 || mHeld == 4) {
                        mFrame.left = Math.min(x, mFrame.right - mMinSize);
                    } else {
                        mFrame.right = Math.max(x, mFrame.left + mMinSize);
                    }
                    if (mHeld == 1 || mHeld == 2) {
                        mFrame.top = Math.min(y, mFrame.bottom - mMinSize);
                    } else {
                        mFrame.bottom = Math.max(y, mFrame.top + mMinSize);
                    }
                }
                // For a corner the clamped position is stored, so the next move continues from
                // inside the image.
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHeld = -1;
                return true;
        }
        return false;
    }

    private int heldPart(float x, float y) {
        float[][] corners = {{mFrame.left, mFrame.top}, {mFrame.right, mFrame.top},
                {mFrame.right, mFrame.bottom}, {mFrame.left, mFrame.bottom}};
        for (int i = 0; i < corners.length; i++) {
            // Corners are tested before the inside check and in order 1 to 4, so the first corner
            // in reach wins over moving the whole frame.
            if (Math.abs(x - corners[i][0]) < mTouchSlop && Math.abs(y - corners[i][1]) < mTouchSlop) {
                return i + 1;
            }
        }
        return mFrame.contains(x, y) ? 0 : -1;
    }
}
