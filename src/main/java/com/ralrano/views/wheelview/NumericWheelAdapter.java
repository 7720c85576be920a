/*
 * Maps wheel indexes to formatted integers. Index i shows min + i through the format, so min 1
 * with "%02d" gives "01" at index 0.
 */
package com.ralrano.views.wheelview;

/**
 * 滚轮的数字内容：min 到 max 的整数，按 format 显示（如 "%02d" 显示 07）
 */
public class NumericWheelAdapter {

	private int mMinValue;
	private int mMaxValue;
	private String mFormat;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		mMinValue = minValue;
		mMaxValue = maxValue;
		mFormat = format;
	}

	public int getItemsCount() {
		// The range is inclusive, so 0..59 gives 60 items.
		return mMaxValue - mMinValue + 1;
	}

	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.format(mFormat, mMinValue + index);
	}
}
