/*
 * Builds one notification sentence per item about new answers and likes on a question, in Chinese
 * or English depending on GeneralTools.isZh. getView reuses a single-TextView row through a
 * ViewHolder tag. It assembles the sentence from a question phrase, a quoted and coloured title,
 * and count phrases, then renders it with Html.fromHtml. The order differs by language: Chinese
 * uses question, title, counts; English uses counts, question, title, likes.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;

import java.util.List;

import org.json.JSONObject;

public class QANewsListAdapter extends ArrayAdapter<JSONObject>{
	
	private Context mContext;

	public QANewsListAdapter(Context context, List<JSONObject> list) {
		super(context, 0, list);
		mContext = context;
	}

	public View getView(final int position, View view, ViewGroup parent) {

		JSONObject jsonObj = getItem(position);

		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(mContext, R.layout.qa_new_mess_list_item, null);
			viewHolder.title = (TextView) view.findViewById(R.id.tab_tv);

			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		if (null != jsonObj) {
			try {
				String questionPart = "";
				String titlePart = "";
				String countsPart = "";
				String likesPart = "";
				// Type 1 selects the wording for the user's own question and type 2 for a followed
				// question; any other type, or zero new answers, uses the generic wording.
				int type = jsonObj.optInt("type");
				int new_answer_num = jsonObj.optInt("new_answer_num");
				int new_praise_num = jsonObj.optInt("new_praise_num");

				if(GeneralTools.isZh(mContext)){
					if (new_answer_num == 0) {
						questionPart = "你在问题";
					} else {
						if (type == 1) {
							questionPart = "你的提问";
						} else if (type == 2) {
							questionPart = "你关注的问题";
						} else {
							questionPart = "你在问题";
						}
					}
				}else{
					if (new_answer_num == 0) {
						questionPart = "";
					} else {
						if (type == 1) {
							questionPart = " to your question - ";
						} else if (type == 2) {
							questionPart = " to your favorate question - ";
						} else {
							questionPart = " to the question - ";
						}
					}
				}

				
				String title = jsonObj.optJSONObject("plane_info").optString("title").trim();
				// Titles longer than 20 characters are cut to the first 20 plus "..."; a
				// 25-character title shows 20 characters and the ellipsis, then gets wrapped in
				// quotes.
				if(title.length()>20){
					title = title.substring(0,20) + "...";
				}
				title = "\"" + title + "\"";
				// Chinese renders the title in black, English in a blue tint followed by a period.
				if(GeneralTools.isZh(mContext))
					titlePart = "<font color=\"#000000\">" + title + "</font>";
				else
					titlePart = "<font color=\"#0099cc\">" + title + "</font>.";
				
				if(GeneralTools.isZh(mContext)){
					if (new_answer_num > 0) {
						countsPart = "有了" + new_answer_num + "条新的回答。";
						if (new_praise_num > 0) {
							countsPart = countsPart + "你在该问题的回答被" + new_praise_num + "人赞过。";
						}
					} else {
						// With no new answers only the like count is reported, even when it is
						// zero.
						countsPart = "中的回答被" + new_praise_num + "人赞过。";
					}
				}else{
					if (new_answer_num > 0) {
						// Singular or plural English wording follows the count: 1 gives "There is
						// 1 new answer", 3 gives "There are 3 new answers".
						if(new_answer_num > 1){
							countsPart = "There are " + new_answer_num + " new answers";
						}else{
							countsPart = "There is " + new_answer_num + " new answer";
						}
						if (new_praise_num > 0) {
							if(new_praise_num > 1){
								likesPart = " and there are " + new_praise_num + " likes to your answer of that question.";
							}else{
								likesPart = " and there is " + new_praise_num + " like to your answer of that question.";
							}
						}
					} else {
						// Here a like count of 0 or 1 takes the singular form, and anything above
						// 1 takes the plural.
						if(new_praise_num > 1){
							countsPart = "There are " + new_praise_num + " likes to your answer of the question - ";
						}else{
							countsPart = "There is " + new_praise_num + " like to your answer of the question - ";
						}
					}
				}
				
				// likesPart is filled only in English when there are both new answers and likes,
				// so it is empty in every other case.
				if(GeneralTools.isZh(mContext))
					viewHolder.title.setText(Html.fromHtml(questionPart + titlePart + countsPart));
				else
					viewHolder.title.setText(Html.fromHtml(countsPart + questionPart + titlePart + likesPart));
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
