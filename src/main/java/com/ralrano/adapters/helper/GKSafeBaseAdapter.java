package com.ralrano.adapters.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter over its own copy of the data, so a list changed by its owner never changes under
 * the view. Rows are made and filled by the binder that getDataViewBinder returns, one binder per
 * row view; a recycled row is filled again by its own binder.
 */
public abstract class GKSafeBaseAdapter<T> extends BaseAdapter {

	private Context mContext;
	private List<T> mDatas = new ArrayList<T>();

	public GKSafeBaseAdapter(Context context) {
		this(context, null);
	}

	public GKSafeBaseAdapter(Context context, List<T> initDatas) {
		mContext = context;
		if (initDatas != null) {
			mDatas.addAll(initDatas);
		}
	}

	protected abstract GKDataViewBinder<T> getDataViewBinder(Context context);

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GKDataViewBinder<T> binder;
		if (convertView == null) {
			binder = getDataViewBinder(mContext);
			convertView = binder.createView(parent);
		} else {
			binder = (GKDataViewBinder<T>) convertView.getTag();
		}
		binder.bindData(this, getItem(position), position);
		return convertView;
	}
}
