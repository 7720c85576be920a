/*
 * Uses the ViewHolder pattern, so a recycled row reuses its looked-up views. The selection lives
 * in each member's JSONObject rather than in the views, so a recycled row always redraws the right
 * check mark. A tap flips that flag and calls notifyDataSetChanged to redraw from it.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.phone.dayu.R;
import com.ralrano.utils.MPSImageLoader;

import ralrano.core.component.RoundedImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of members to put in a group: avatar, name and a check mark. A tap flips the member's
 * "checked" flag in its own JSON object, which the screen reads when it saves.
 */
public class SuperUserAddMemberToGroupAdapter<T extends JSONObject> extends ArrayAdapter<T> {

	private Context mContext;

	public SuperUserAddMemberToGroupAdapter(Context context, List<T> list) {
		super(context, 0, list);
		mContext = context;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final T member = getItem(position);
		ViewHolder holder;
		// A fresh row is inflated and its views are found once, then kept in its tag; a recycled
		// row takes them from the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(mContext, R.layout.v4_super_add_member_item, null);
			holder.icon = (RoundedImageView) view.findViewById(R.id.member_icon);
			holder.name = (TextView) view.findViewById(R.id.member_name);
			holder.check = (ImageView) view.findViewById(R.id.member_check);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		MPSImageLoader.showHttpImageNotAnim(member.optString("icon"), holder.icon);
		holder.name.setText(member.optString("real_name"));
		// A member without a "checked" key reads as false, so it starts unchecked.
		holder.check.setImageResource(member.optBoolean("checked")
				? R.drawable.ic_v4_super_cb_selected : R.drawable.ic_v4_super_cb_normal);
		// Each bind sets a new listener on the row for this position's member, replacing the one a
		// recycled row had.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Writes the flipped flag into the shared object, so the screen reading the
					// list sees it, and the redraw below shows it.
					member.put("checked", !member.optBoolean("checked"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				notifyDataSetChanged();
			}
		});
		return view;
	}

	private class ViewHolder {
		RoundedImageView icon;
		TextView name;
		ImageView check;
	}
}
