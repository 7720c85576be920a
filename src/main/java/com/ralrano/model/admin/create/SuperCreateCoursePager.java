/*
 * Builds a course from library materials. Each tap on add fetches the material library for a pick,
 * and each pick is appended to the list shown under the form. At publish, the base class reads the
 * list's numeric ids through getItemIds.
 */
package com.ralrano.model.admin.create;

import android.os.Bundle;

import com.ralrano.adapters.SuperCourseDetailListAdapter;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 创建课程: a course of materials picked from the library, one chapter each, sent to the chosen groups. */
public class SuperCreateCoursePager extends SuperCreateBasePager {

	/**
	 * No duplicate check is made, so picking one material twice lists it twice and sends its id
	 * twice.
	 */
	private List<JSONObject> mMaterials = new ArrayList<JSONObject>();
	private SuperCourseDetailListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new SuperCourseDetailListAdapter(this, mMaterials);
		mItemList.setAdapter(mAdapter);
	}

	@Override
	protected String getChildType() {
		return "course";
	}

	@Override
	protected int getTitleRes() {
		return R.string.super_create_course_title;
	}

	@Override
	protected JSONArray getItemIds() {
		JSONArray ids = new JSONArray();
		for (JSONObject material : mMaterials) {
			// A material without an "id" is sent as 0, the optInt default.
			ids.put(material.optInt("id"));
		}
		return ids;
	}

	@Override
	protected void onAddClick() {
		// Video, PDF and HTML materials (product line 0), newest first.
		pickFromLibrary(AppConfig.getHost() + "material/?count=1000&status=0&order=-create_time&product_line=0", "title");
	}

	@Override
	protected void onItemPicked(JSONObject item) {
		mMaterials.add(item);
		mAdapter.notifyDataSetChanged();
	}
}
