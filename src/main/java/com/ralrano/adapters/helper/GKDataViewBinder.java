package com.ralrano.adapters.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes and fills one row of a GKSafeBaseAdapter. Each row view gets its own binder, kept as the
 * view's tag, so the fields found by initViewFields belong to that row only.
 */
public abstract class GKDataViewBinder<T> {

	protected Context mContext;
	private int mLayoutResId;

	protected GKDataViewBinder(Context context, int layoutResId) {
		mContext = context;
		mLayoutResId = layoutResId;
	}

	/** Inflates the row, finds its views and tags the row with this binder. */
	View createView(ViewGroup parent) {
		View bindView = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
		initViewFields(bindView);
		bindView.setTag(this);
		return bindView;
	}

	public abstract void initViewFields(View bindView);

	public abstract void bindData(GKSafeBaseAdapter<T> adapter, T data, int position);
}
