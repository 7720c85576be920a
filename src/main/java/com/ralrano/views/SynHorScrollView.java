/*
 * A HorizontalScrollView that passes every scroll position change to one listener, after the base
 * class has handled it. Callers use it to mirror the position in another view.
 */
package com.ralrano.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可同步的水平滚动条：每次滚动位置变化都报给设置的SynScrollListener
 */
public class SynHorScrollView extends HorizontalScrollView {

    private SynScrollListener mListener;

    public SynHorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSynScrollListener(SynScrollListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // The listener is optional. With none set, scrolling behaves as in a plain
        // HorizontalScrollView.
        if (mListener != null) {
            mListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
