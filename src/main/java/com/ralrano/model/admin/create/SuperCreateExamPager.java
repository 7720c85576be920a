/*
 * Builds an exam from library exams, each kept as a SuperCreateEntity of id and name in an
 * editable list. The pick library comes from getLibraryUrl, which a subclass can replace. At
 * publish, each id text is turned into a number for the request.
 */
package com.ralrano.model.admin.create;

import android.os.Bundle;

import com.ralrano.adapters.SuperCreateExamSortListAdapter;
import com.ralrano.modules.SuperCreateEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建考试: exams picked from the exam library, one part each (removable in the list), sent to the
 * chosen groups.
 */
public class SuperCreateExamPager extends SuperCreateBasePager {

	private List<SuperCreateEntity> mParts = new ArrayList<SuperCreateEntity>();
	private SuperCreateExamSortListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new SuperCreateExamSortListAdapter(this, mParts);
		// Turned on so the list can change its parts after they are picked.
		mAdapter.setEditale(true);
		mItemList.setAdapter(mAdapter);
	}

	@Override
	protected String getChildType() {
		return "newexam";
	}

	@Override
	protected int getTitleRes() {
		return R.string.super_create_exam_title;
	}

	/** The library the parts are picked from. */
	protected String getLibraryUrl() {
		return AppConfig.getHost() + "quiz/exam/?count=1000";
	}

	@Override
	protected JSONArray getItemIds() {
		JSONArray ids = new JSONArray();
		for (SuperCreateEntity part : mParts) {
			// Ids must be numeric text. An id that is missing (optString gives "") or not a number
			// makes parseInt throw, and the publish stops there.
			ids.put(Integer.parseInt(part.getId()));
		}
		return ids;
	}

	@Override
	protected void onAddClick() {
		pickFromLibrary(getLibraryUrl(), "name");
	}

	@Override
	protected void onItemPicked(JSONObject item) {
		// Appended in pick order, which is also the order the ids are sent.
		mParts.add(new SuperCreateEntity(item.optString("id"), item.optString("name")));
		mAdapter.notifyDataSetChanged();
	}
}
