/*
 * Binds question-and-answer list rows from JSON items. getView inflates the qa_list_item layout
 * for a new row and caches its child views in a ViewHolder stored as the view's tag. It then fills
 * the title, pin badge, reply and follow counts, unread indicator, owner name, organisation,
 * avatar and creation time. The isFindData flag decides whether these fields come from a nested
 * plane_info object or from the item itself.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;

import ralrano.core.component.RoundedImageView;

import java.util.List;

import org.json.JSONObject;

public class QAItemListAdapter extends ArrayAdapter<JSONObject>{

	private Context mContext;
	/**
	 * When true, each item already holds the fields that otherwise sit under plane_info, so
	 * getView reads them directly from the item.
	 */
	private boolean isFindData;

	public QAItemListAdapter(Context context, List<JSONObject> list, boolean isFindData) {
		super(context, 0, list);
		mContext = context;
		this.isFindData = isFindData;
	}

	public View getView(final int position, View view, ViewGroup parent) {

		JSONObject jsonObj = getItem(position);

		ViewHolder viewHolder;
		// A null convertView means a fresh row is inflated; otherwise the cached holder is reused,
		// so every field below must be set on each call or values from another position remain.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(mContext, R.layout.qa_list_item, null);
			viewHolder.replyNum = (TextView) view.findViewById(R.id.reply_num);
			viewHolder.title = (TextView) view.findViewById(R.id.itemCenterText);
			viewHolder.attNum = (TextView) view.findViewById(R.id.att_num);
			viewHolder.newReplyIndicator = view.findViewById(R.id.new_reply_indicator);
			viewHolder.set_top = (TextView) view.findViewById(R.id.top_tv);
			viewHolder.ownerName = (TextView) view.findViewById(R.id.tv_header_owner_name);
			viewHolder.orgName = (TextView) view.findViewById(R.id.tv_header_org_name);
			viewHolder.headDefault = (TextView) view.findViewById(R.id.tv_header_owner_img_default);
			viewHolder.headPhoto = (RoundedImageView) view.findViewById(R.id.header_owner_img);
			viewHolder.time = (TextView) view.findViewById(R.id.tv_header_owner_time);

			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
			viewHolder.title.setTextColor(Color.parseColor("#333333"));
		}

		viewHolder.set_top.setTextColor(AppColorConfig.TEXT_COLOR);

		// A null item leaves the row as inflated or recycled. Any exception while binding, such as
		// a missing owner_info object, is caught and printed, and fields after the failing step
		// keep their previous values.
		if (null != jsonObj) {
			try {
				
				JSONObject planeInfo = jsonObj.optJSONObject("plane_info");
				if(isFindData) {
					planeInfo = jsonObj;
				}

				// Blank titles and the literal string "null" both fall back to the no-title
				// resource; the test uses the trimmed text, but the untrimmed text is displayed.
				String title = planeInfo.optString("title").trim();
				if (TextUtils.isEmpty(title) || "null".equals(title)) {
					viewHolder.title.setText(ralrano.core.R.string.zhiliao_no_title);
				} else {
					viewHolder.title.setText(planeInfo.optString("title"));
				}

				boolean set_top = planeInfo.optBoolean("set_top", false);
				if (set_top) {
					viewHolder.set_top.setVisibility(View.VISIBLE);
				} else {
					viewHolder.set_top.setVisibility(View.GONE);
				}

				viewHolder.replyNum.setText("" + planeInfo.optInt("discuss_count"));

				viewHolder.attNum.setText("" + planeInfo.optInt("concern_count"));  

				// Unread counts come from the outer item, not from planeInfo; the dot shows if
				// either count is positive, e.g. 0 messages and 2 praises shows it.
				int newMessageNum = jsonObj.optInt("new_messages_num");
				int newPraiseNum = jsonObj.optInt("new_praise_num");
				if (newMessageNum > 0 || newPraiseNum > 0) {
					viewHolder.newReplyIndicator.setVisibility(View.VISIBLE);
				} else {
					viewHolder.newReplyIndicator.setVisibility(View.GONE);
				}

				// 用户信息
				JSONObject ower_info = planeInfo.optJSONObject("owner_info");
				String realName = ower_info.optString("real_name");
				String accountName = ower_info.optString("account_name");
				String headUrl = ower_info.optString("icon");
				// The real name is preferred, with the account name used when it is empty or
				// "null"; the chosen name also seeds the default text avatar.
				String showName = GeneralTools.isEmpty(realName) || "null".equals(realName)?accountName:realName;
				viewHolder.ownerName.setText(showName);
				viewHolder.orgName.setText(ower_info.optString("org_name"));
				// 绑定头像
				// 绑定显示默认头像
				if(GeneralTools.isEmpty(headUrl) || "null".equals(headUrl)) {
					viewHolder.headPhoto.setVisibility(View.GONE);
					viewHolder.headDefault.setVisibility(View.VISIBLE);
					GeneralTools.showDefaultHeader(viewHolder.headDefault, showName, true);
				}else {
					viewHolder.headPhoto.setVisibility(View.VISIBLE);
					viewHolder.headDefault.setVisibility(View.GONE);
					MPSImageLoader.showHttpImageNotAnim(headUrl, viewHolder.headPhoto, R.drawable.user_default_icon);
				}
				viewHolder.time.setText(GKUtils.getFormatDate(mContext, planeInfo.optString("create_time")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return view;
	}
	
	private class ViewHolder {
		TextView title;
		TextView attNum;
		TextView replyNum;
		View newReplyIndicator;
		TextView set_top;

		RoundedImageView headPhoto;
		TextView headDefault;

		TextView ownerName;
		TextView orgName;
		TextView time;
	}


}
