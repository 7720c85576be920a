/*
 * Moves itself under the finger by changing its translation, and reports a touch sequence that
 * never moved far enough as a click; the drag state lives in three fields reset on each down
 * event.
 */
package com.obnelor.talklive.easylive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.obnelor.talklive.easylive.interfaces.OnDragFrameLayoutClickListener;

/**
 * A video window the finger can drag around its parent; a tap without a drag goes to the listener.
 */
public class DragFrameLayout extends FrameLayout {
    private float mLastX;
    private float mLastY;
    private boolean mDragged;
    private OnDragFrameLayoutClickListener mListener;

    public DragFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragFrameLayoutClickListener(OnDragFrameLayoutClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because the view's own coordinates shift as it
        // translates.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                mDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mLastX;
                float dy = event.getRawY() - mLastY;
                // Small moves leave the last point unchanged, so they add up: moves of 2, 2 and 1
                // pixels reach a sum of 5 on the third and shift the view by 5.
                if (Math.abs(dx) + Math.abs(dy) > 4) {
                    mDragged = true;
                    setTranslationX(getTranslationX() + dx);
                    setTranslationY(getTranslationY() + dy);
                    mLastX = event.getRawX();
                    mLastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragged && mListener != null) {
                    // Always passes false.
                    mListener.onDragFrameLayoutClick(false);
                }
                break;
        }
        // Consuming every event, the down included, keeps the move and up events coming to this
        // view.
        return true;
    }
}
