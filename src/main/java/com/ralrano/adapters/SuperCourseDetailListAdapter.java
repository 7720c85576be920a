/*
 * Lists course materials by title with a thumbnail chosen by type. getView reuses rows through a
 * ViewHolder tag and hides the check mark on each bind. It picks the thumbnail from media_type:
 * fixed icons for 1, 100 and 6, and for any other value an image loaded from the item's url.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.phone.dayu.R;
import com.ralrano.utils.MPSImageLoader;

import java.util.List;

import org.json.JSONObject;

public class SuperCourseDetailListAdapter extends ArrayAdapter<JSONObject> {

	private Context mContext;

	public SuperCourseDetailListAdapter(Context context, List<JSONObject> list) {
		super(context, 0, list);
		mContext = context;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		JSONObject jsonObj = getItem(position);

		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(mContext, R.layout.v4_super_create_add_matrial_item, null);
			holder.thumb = (ImageView) view.findViewById(R.id.matrial_thumb);
			holder.check = (ImageView) view.findViewById(R.id.matrial_check);
			holder.title = (TextView) view.findViewById(R.id.matrial_title);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.check.setVisibility(View.GONE);
		if (null != jsonObj) {
			int mType =jsonObj.optInt("media_type");
			// Logs each bound row's media type at verbose level.
			Log.v("tbp","mtype===="+mType);
			holder.title.setText(jsonObj.optString("title"));
			// The fall-through branch, marked as video, appends a fixed frame-thumbnail query to
			// the url before loading it.
			if(mType==1){
				//pdf
				holder.thumb.setImageResource(R.drawable.ic_v4_super_pdf);
			}else if(mType==100){
				holder.thumb.setImageResource(R.drawable.ic_v4_super_plantask);
			}else if(mType==6){
				holder.thumb.setImageResource(R.drawable.ic_v4_super_lightapp);
			}else{
				//视频
				MPSImageLoader.showHttpImageNotAnim(jsonObj.optString("url")+"?vframe/jpg/offset/1/w/120/h/80", holder.thumb);
			}
		}
		return view;
	}

	final class ViewHolder {
		ImageView thumb;
		ImageView check;
		TextView title;
	}

}
