package com.ralrano.model.admin.create;

import com.ralrano.phone.dayu.R;

/** 创建通知: a notice (name and text) sent to the chosen groups. */
public class SuperCreateNoticePager extends SuperCreateBasePager {

	@Override
	protected String getChildType() {
		return "notice";
	}

	@Override
	protected int getTitleRes() {
		return R.string.super_create_notice_title;
	}

	@Override
	protected int getTextHintRes() {
		return R.string.super_create_notice_hint;
	}
}
