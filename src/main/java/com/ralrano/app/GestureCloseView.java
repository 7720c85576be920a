/*
 * Takes over a touch only when the finger moves right by more than the touch slop and more than it
 * moves vertically; until then the content's children get the events. After that, onTouchEvent
 * slides the content with the finger, and on release either reports onClosed or puts the content
 * back. Nothing happens until addOneView has set the content, or while the gesture is disabled.
 */
package com.ralrano.app;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a screen's content and closes the screen when the content is swiped to the right: the
 * content follows the finger, and a swipe past 1/(scale + 1) of the width closes it, a shorter one
 * puts it back.
 */
public class GestureCloseView extends FrameLayout {

    public interface MyGestureViewChanged {
        void onClosed();
    }

    private final int mTouchSlop;
    private View mContent;
    private MyGestureViewChanged mListener;
    private boolean mEnable = true;
    /**
     * With the default of 1, the close threshold is half the width.
     */
    private int mScale = 1;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public GestureCloseView(Activity activity) {
        super(activity);
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public void addOneView(View view) {
        mContent = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMyGestureViewChanged(MyGestureViewChanged listener) {
        mListener = listener;
    }

    public void setGestureViewEnable(boolean enable) {
        mEnable = enable;
    }

    public void setAsGestureViewScale(int scale) {
        mScale = scale;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable || mContent == null) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - mDownX;
            // Checked again on each move until it turns true. For example, with a slop of 24, a
            // move of dx 30 and dy 10 claims the gesture, but dx 30 and dy 40 does not.
            mDragging = dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnable || mContent == null) {
            return false;
        }
        // Clamped at 0, so the content never moves left of its place.
        float dx = Math.max(0, ev.getX() - mDownX);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mContent.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // The threshold is width / (scale + 1). For example, at 1080 px wide, scale 1
                // needs more than 540 px and scale 2 more than 360.
                if (dx > getWidth() / (mScale + 1f)) {
                    if (mListener != null) {
                        // The content stays shifted; closing the screen is left to the listener.
                        mListener.onClosed();
                    }
                } else {
                    mContent.setTranslationX(0);
                }
                break;
            default:
                break;
        }
        // Returns true so the rest of the gesture keeps coming here.
        return true;
    }
}
