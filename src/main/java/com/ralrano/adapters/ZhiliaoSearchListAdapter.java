/*
 * Renders each JSON object of a list as one row of the qa_list_item layout. Each row shows the
 * title, the discussion and concern counts, a new-message marker, and the owner's name,
 * organisation, avatar and creation time. getView reuses recycled rows through a ViewHolder kept
 * in the row view's tag, so the findViewById lookups run only when a row is first inflated. Fields
 * are read with the opt* accessors, so absent keys yield empty strings or zero. Any exception
 * while filling a row is caught and printed, and fields set before it keep their values.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;

import ralrano.core.component.RoundedImageView;

import java.util.List;

import org.json.JSONObject;

public class ZhiliaoSearchListAdapter extends ArrayAdapter<JSONObject> {

	private Context mContext;

	/**
	 * Resource id 0 is passed because getView inflates its own layout and never uses
	 * ArrayAdapter's default text-view layout.
	 */
	public ZhiliaoSearchListAdapter(Context context, List<JSONObject> datas) {
		super(context, 0, datas);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		JSONObject jsonObj = getItem(position);
		// A null convertView means no recycled row is available, so one is inflated, its child
		// views are cached in a ViewHolder, and the holder is stored as the tag. Otherwise the tag
		// from that earlier inflation is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.qa_list_item, null);
			viewHolder.replyNum = (TextView) convertView
					.findViewById(R.id.reply_num);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.itemCenterText);
			viewHolder.attNum = (TextView) convertView
					.findViewById(R.id.att_num);
			viewHolder.newReplyIndicator = convertView
					.findViewById(R.id.new_reply_indicator);

			viewHolder.ownerName = (TextView) convertView
					.findViewById(R.id.tv_header_owner_name);
			viewHolder.orgName = (TextView) convertView
					.findViewById(R.id.tv_header_org_name);
			viewHolder.headDefault = (TextView) convertView
					.findViewById(R.id.tv_header_owner_img_default);
			viewHolder.headPhoto = (RoundedImageView) convertView
					.findViewById(R.id.header_owner_img);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.tv_header_owner_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (jsonObj != null) {

			try {
				// The check uses the trimmed title, but the untrimmed one is displayed. A blank
				// title, or the text "null" that optString returns for a JSON null, shows
				// zhiliao_no_title instead.
				String title = jsonObj.optString("title").trim();
				if (TextUtils.isEmpty(title) || "null".equals(title)) {
					viewHolder.title
							.setText(ralrano.core.R.string.zhiliao_no_title);
				} else {
					viewHolder.title.setText(jsonObj.optString("title"));
				}

				// Concatenating with "" turns the int into text so setText(CharSequence) is
				// called; passing the int directly would be taken as a string resource id.
				viewHolder.replyNum.setText(""
						+ jsonObj.optInt("discuss_count"));
				viewHolder.attNum
						.setText("" + jsonObj.optInt("concern_count"));

				int newMessageNum = jsonObj.optInt("new_messages_num");
				// Any count above zero shows the indicator, while zero or a missing key hides it.
				// Both branches set visibility because a recycled row may still show the previous
				// item's state.
				if (newMessageNum > 0) {
					viewHolder.newReplyIndicator.setVisibility(View.VISIBLE);
				} else {
					viewHolder.newReplyIndicator.setVisibility(View.GONE);
				}
				
				JSONObject ower_info = jsonObj.optJSONObject("owner_info");
				String realName = ower_info.optString("real_name");
				String accountName = ower_info.optString("account_name");
				String headUrl = ower_info.optString("icon");
				// The real name is preferred; an empty real name or the text "null" falls back to
				// account_name, e.g. real_name "" and account_name "user01" shows "user01".
				String showName = !GeneralTools.isEmpty(realName) && !"null".equals(realName) ? realName : accountName;
				viewHolder.ownerName.setText(showName);
				viewHolder.orgName.setText(ower_info.optString("org_name"));
				// A usable icon URL shows the photo view and loads into it with user_default_icon
				// as its fallback drawable. Otherwise the photo is hidden and the default header
				// view is shown and passed showName. Both views are set every time because rows
				// are recycled.
				if (!GeneralTools.isEmpty(headUrl) && !"null".equals(headUrl)) {
					viewHolder.headPhoto
							.setVisibility(View.VISIBLE);
					viewHolder.headDefault
							.setVisibility(View.GONE);
					MPSImageLoader.showHttpImageNotAnim(
							headUrl, viewHolder.headPhoto,
							R.drawable.user_default_icon);
				} else {
					viewHolder.headPhoto
							.setVisibility(View.GONE);
					viewHolder.headDefault
							.setVisibility(View.VISIBLE);
					GeneralTools.showDefaultHeader(viewHolder.headDefault,
							showName, true);
				}
				// create_time is passed as its raw string to GKUtils.getFormatDate, whose result
				// becomes the displayed text.
				viewHolder.time.setText(GKUtils.getFormatDate(mContext,
						jsonObj.optString("create_time")));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row so later getView calls on a recycled row
	 * skip the lookups.
	 */
	private class ViewHolder {
		TextView title;
		TextView replyNum;
		TextView attNum;
		View newReplyIndicator;

		TextView ownerName;
		TextView orgName;
		TextView headDefault;
		RoundedImageView headPhoto;
		TextView time;
	}

}
