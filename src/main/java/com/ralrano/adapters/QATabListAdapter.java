/*
 * Shows a list of tab names: each JSON item's trimmed name field goes into the single TextView of
 * a qa_tab_list_item row, which is inflated once and then reused through a ViewHolder kept in the
 * view's tag.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrano.phone.dayu.R;

import java.util.List;

import org.json.JSONObject;

public class QATabListAdapter extends ArrayAdapter<JSONObject> {
	
	private Context mContext;

	public QATabListAdapter(Context context, List<JSONObject> list) {
		super(context, 0, list);
		mContext = context;
	}

	public View getView(final int position, View view, ViewGroup parent) {

		JSONObject jsonObj = getItem(position);

		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(mContext, R.layout.qa_tab_list_item, null);
			viewHolder.title = (TextView) view.findViewById(R.id.tab_tv);

			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// A null item leaves the recycled row's earlier text in place; exceptions while binding
		// are caught and printed.
		if (null != jsonObj) {
			try {
				
				String title = jsonObj.optString("name").trim();
				viewHolder.title.setText(title);


			} catch (Exception e) {
				e.printStackTrace();				
			}
		}
		return view;
	}
	
	private class ViewHolder {
		TextView title;
	}


}
