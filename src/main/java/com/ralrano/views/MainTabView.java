/*
 * Inflates an icon and a label into itself and keeps both icon ids and the checked state, so
 * either setter can repaint the tab. Setting the icons reapplies the current state, and setting
 * the state picks the stored icon and the text colour.
 */
package com.ralrano.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.phone.dayu.R;

/**
 * 主页底部的一个标签：上面图标，下面文字。选中时换成选中图标、文字用主题色；角标由 BadgeView 贴在它上面。
 */
public class MainTabView extends LinearLayout {

	private ImageView mIconView;
	private TextView mTextView;
	private int mCheckedIconId;
	private int mNormalIconId;
	private boolean mIsChecked;

	public MainTabView(Context context) {
		this(context, null);
	}

	public MainTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Attaching to this view puts the layout's children straight into this vertical
		// LinearLayout.
		LayoutInflater.from(context).inflate(R.layout.v5_main_tab_view, this, true);
		mIconView = (ImageView) findViewById(R.id.main_tab_icon);
		mTextView = (TextView) findViewById(R.id.main_tab_text);
	}

	public void setIconAndText(int checkedIconId, int normalIconId, int textId) {
		setIconAndText(checkedIconId, normalIconId, getContext().getString(textId));
	}

	public void setIconAndText(int checkedIconId, int normalIconId, String text) {
		mCheckedIconId = checkedIconId;
		mNormalIconId = normalIconId;
		mTextView.setText(text);
		// Reapplying the stored state makes icons given after setCheck still match the current
		// selection.
		setCheck(mIsChecked);
	}

	public void setCheck(boolean isChecked) {
		mIsChecked = isChecked;
		mIconView.setImageResource(isChecked ? mCheckedIconId : mNormalIconId);
		// The theme colour is read on every call, and unchecked tabs use a fixed grey.
		mTextView.setTextColor(isChecked ? AppColorConfig.TEXT_COLOR : Color.parseColor("#999999"));
	}

	/**
	 * 角标按图标的宽度定位
	 */
	public ImageView getIconView() {
		return mIconView;
	}
}
