/*
 * Lists groups with a checkbox image and tracks selection by group id rather than by row position.
 * The constructor preloads ids of members whose type is 1. clickPosition toggles an id and
 * redraws, and getView and isSelectedAtPosition both test membership in the same id list.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.modules.SuperMemberEntity;
import com.ralrano.phone.dayu.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SuperCreateGroupAdapter extends ArrayAdapter<JSONObject> {

	private Context mContext;
	/**
	 * Ids of selected groups, kept in insertion order; contains and remove match by String
	 * equality.
	 */
	private List<String> mSelectedItems = new ArrayList<String>();

	public SuperCreateGroupAdapter(Context context, List<JSONObject> list, List<SuperMemberEntity> memList) {
		super(context, 0, list);
		mContext = context;
		// A null memList starts with nothing selected; only members of type 1 count as preselected
		// groups.
		if (memList != null) {
			for (int i = 0; i < memList.size(); i++) {
				SuperMemberEntity entity = memList.get(i);
				if (1 == entity.getMemberType())
					mSelectedItems.add(entity.getMemberId());
			}
		}
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		JSONObject jsonObj = getItem(position);

		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(mContext, R.layout.v4_super_create_add_group_item, null);
			holder.groupCb = (ImageView) view.findViewById(R.id.ic_group_check);
			holder.groupName = (TextView) view.findViewById(R.id.group_name);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		if (null != jsonObj) {
			String groupame = jsonObj.optString("name");
			holder.groupName.setText(groupame);
		}

		String groupId  = jsonObj.optString("id");
		if(mSelectedItems.contains(groupId)){
			holder.groupCb.setImageResource(R.drawable.ic_v4_super_cb_selected);
		}else{
			holder.groupCb.setImageResource(R.drawable.ic_v4_super_cb_normal);
		}

		return view;
	}

	public void clickPosition(String pId){
		try{
			// Toggle: a selected id is removed and an unselected one added, then every visible row
			// rebinds so its checkbox image updates.
			if(mSelectedItems.contains(pId)){
				mSelectedItems.remove(pId);
			}else{
				mSelectedItems.add(pId);
			}
			notifyDataSetChanged();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public boolean isSelectedAtPosition(String pId){
		return mSelectedItems.contains(pId);
	}

	private class ViewHolder {
		ImageView groupCb;
		TextView groupName;
	}
}
