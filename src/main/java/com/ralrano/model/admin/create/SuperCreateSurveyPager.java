package com.ralrano.model.admin.create;

import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;

/** 创建问卷: surveys picked from the survey library, one part each, sent to the chosen groups. */
public class SuperCreateSurveyPager extends SuperCreateExamPager {

	@Override
	protected String getChildType() {
		return "survey";
	}

	@Override
	protected int getTitleRes() {
		return R.string.super_create_survey_title;
	}

	@Override
	protected String getLibraryUrl() {
		return AppConfig.getHost() + "survey/?count=1000";
	}
}
