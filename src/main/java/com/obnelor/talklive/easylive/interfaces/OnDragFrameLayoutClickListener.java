package com.obnelor.talklive.easylive.interfaces;

/**
 * A tap (not a drag) on a DragFrameLayout.
 */
public interface OnDragFrameLayoutClickListener {
    void onDragFrameLayoutClick(boolean isLocal);
}
