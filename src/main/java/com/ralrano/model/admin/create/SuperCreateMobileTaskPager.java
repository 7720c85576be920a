package com.ralrano.model.admin.create;

import com.ralrano.phone.dayu.R;

/** 创建随手拍: a mobile task (name and what to hand in) sent to the chosen groups. */
public class SuperCreateMobileTaskPager extends SuperCreateBasePager {

	@Override
	protected String getChildType() {
		return "mobiletask";
	}

	@Override
	protected int getTitleRes() {
		return R.string.super_create_mobiletask_title;
	}

	@Override
	protected int getTextHintRes() {
		return R.string.super_create_mobiletask_hint;
	}
}
