/*
 * Shows a list of strings, one per list_item row. It gives GKSafeBaseAdapter a binder that finds
 * the row's text view once and writes each string into it.
 */
package com.ralrano.adapters.helper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralrano.phone.dayu.R;

import java.util.List;

public class MyAdapter extends GKSafeBaseAdapter<String> {

	public MyAdapter(Context context) {
		super(context);
	}

	public MyAdapter(Context context, List<String> initDatas) {
		super(context, initDatas);
	}

	@Override
	protected GKDataViewBinder<String> getDataViewBinder(Context context) {
		return new DataViewBinder(context, R.layout.list_item);
	}

	/**
	 * tv is filled by initViewFields, so bindData on this binder depends on initViewFields having
	 * run first.
	 */
	static class DataViewBinder extends GKDataViewBinder<String> {
		private TextView tv;

		protected DataViewBinder(Context context, int layoutResId) {
			super(context, layoutResId);
		}

		@Override
		public void initViewFields(View bindView) {
			tv = (TextView) bindView.findViewById(R.id.list_item);
		}

		@Override
		public void bindData(GKSafeBaseAdapter<String> adapter, String data, int position) {
			tv.setText(data);
		}
	}
}
