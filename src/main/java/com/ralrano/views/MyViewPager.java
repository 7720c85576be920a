/*
 * A ViewPager whose swipe paging can be turned off. While the flag is false, both touch hooks
 * return false, so the pager neither takes touches from its children nor pages. setCurrentItem
 * still switches pages.
 */
package com.ralrano.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止滑动翻页的ViewPager：禁止后只能通过setCurrentItem切换页面。
 */
public class MyViewPager extends ViewPager {

	/**
	 * True by default, so the pager swipes like a plain ViewPager until setScrollble(false) is
	 * called.
	 */
	private boolean mScrollble = true;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollble(boolean scrollble) {
		mScrollble = scrollble;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The && short-circuits, so ViewPager never sees touches while paging is disabled.
		return mScrollble && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mScrollble && super.onTouchEvent(ev);
	}
}
