package com.ralrano.model.admin.create;

import com.ralrano.phone.dayu.R;

/** 创建轻应用: an HTML page (name and address) sent to the chosen groups. */
public class SuperCreateHtmlPager extends SuperCreateBasePager {

	@Override
	protected String getChildType() {
		return "lightapp";
	}

	@Override
	protected int getTitleRes() {
		return R.string.super_create_html_title;
	}

	@Override
	protected int getTextHintRes() {
		return R.string.super_create_html_hint;
	}
}
