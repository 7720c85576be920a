/*
 * A callback that receives the scrolled view with its new and previous scroll offsets.
 */
package com.ralrano.views;

/**
 * 同步滚动的回调：一个SynHorScrollView滚动时通知，用来让另一个跟着滚到同一位置
 */
public interface SynScrollListener {

    void onScrollChanged(SynHorScrollView scrollView, int x, int y, int oldx, int oldy);
}
