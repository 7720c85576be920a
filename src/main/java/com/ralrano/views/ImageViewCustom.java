/*
 * Measures itself as a square whose side is the width given, or the measured width when none is
 * given.
 */
package com.ralrano.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 本地图片选择用的方形缩略图：设置了宽度时按该宽度显示，否则宽高都取测量的宽度。
 */
public class ImageViewCustom extends ImageView {

	private int mBitmapWidth = 0;

	public ImageViewCustom(Context context) {
		super(context);
	}

	public ImageViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCustomBitmapWidth(int width) {
		mBitmapWidth = width;
		// Requests a new layout so that the new side is used in the next measure pass.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A set width wins over the parent's constraints; for example 120 gives 120 x 120 whatever
		// specs arrive.
		int width = mBitmapWidth > 0 ? mBitmapWidth : getMeasuredWidth();
		setMeasuredDimension(width, width);
	}
}
