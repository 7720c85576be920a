/*
 * Binds course entries into list rows, each showing a name, a cover image and two counters taken
 * from one SBCollectEntity.CollectResults. Row views are recycled through a ViewHolder kept in the
 * view tag, so each row view is inflated and searched for its children only once.
 */
package com.ralrano.model.openclass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.modules.SBCollectEntity;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;

import java.util.List;

public class SBCourseListAdapter extends ArrayAdapter<SBCollectEntity.CollectResults> {
	
	/**
	 * Context passed in by the caller; getView uses it to inflate the row layout.
	 */
	private Context mContext;

	public SBCourseListAdapter(Context context,
			List<SBCollectEntity.CollectResults> list) {
		super(context, 0, list);
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		SBCollectEntity.CollectResults jsonObj = getItem(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = View.inflate(mContext, R.layout.sb_course_list_item, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.course = (TextView)convertView.findViewById(R.id.tv_count);
			viewHolder.view_count = (TextView) convertView.findViewById(R.id.tv_view_count);
			viewHolder.headPhoto = (ImageView) convertView.findViewById(R.id.img_icon);
			// Storing the holder in the tag lets the else branch recover the four child views of a
			// recycled row without another findViewById pass.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (null != jsonObj) {
			try {
				viewHolder.title.setText(jsonObj.getName());
				String imgUrl = jsonObj.getBigCover();
				// A URL that GeneralTools.isEmpty reports empty, or one the "null" string test
				// rejects, shows the bundled default image instead of starting a network load.
				if(!GeneralTools.isEmpty(imgUrl) && !"null".endsWith(imgUrl)){
					MPSImageLoader.showHttpImageNotAnim(imgUrl, viewHolder.headPhoto);
				} else {
					viewHolder.headPhoto.setImageResource(R.drawable.image_default);
				}
				//学习人数
				viewHolder.course.setText("" + jsonObj.getCollectNum());
				//观看人次
				viewHolder.view_count.setText("" + jsonObj.getViewCount());
			} catch (Exception e) {
				// Any exception while binding is only printed, so the row is still returned with
				// whatever values were set before the failure.
				e.printStackTrace();
			}
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView title;
		TextView course;
		TextView view_count;
		ImageView headPhoto;
	}

}
