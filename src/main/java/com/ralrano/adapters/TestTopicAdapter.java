/*
 * Each cell is sized from two dimension resources read once in the constructor and applied again
 * on every bind. The material's category chooses a fixed icon for video, audio and documents; any
 * other category loads the image from its URL.
 */
package com.ralrano.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ralrano.phone.dayu.R;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.QuestionEntity;

import ralrano.core.component.RoundedImageView;

import java.util.List;

/**
 * 题目素材的九宫格：按素材类别（1视频 2音频 3图片 4文档）显示图标，图片显示其缩略图。
 */
public class TestTopicAdapter extends ArrayAdapter<QuestionEntity.QuestionImage> {

	private Activity mContext;
	private int mWidth;
	private int mHeight;

	public TestTopicAdapter(Activity context, List<QuestionEntity.QuestionImage> datas) {
		super(context, 0, datas);
		mContext = context;
		// getDimension returns pixels as a float, and the cast truncates any fraction.
		mWidth = (int) context.getResources().getDimension(R.dimen.airplane_gridview_item_width);
		mHeight = (int) context.getResources().getDimension(R.dimen.airplane_gridview_item_height);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.airplane_pics_item, null);
		}
		// the item layout is the image itself
		RoundedImageView picImg = (RoundedImageView) convertView.findViewById(R.id.pic_item);
		// AbsListView.LayoutParams, because the image is the grid's direct child; they are set on
		// every bind, recycled views included.
		picImg.setLayoutParams(new AbsListView.LayoutParams(mWidth, mHeight));
		picImg.setScaleType(ImageView.ScaleType.FIT_XY);

		QuestionEntity.QuestionImage entity = getItem(position);
		switch (entity.getImageCategory()) {
		case 1:
			picImg.setImageResource(R.drawable.exam_video);
			break;
		case 2:
			picImg.setImageResource(R.drawable.exam_audio);
			break;
		case 4:
			picImg.setImageResource(R.drawable.exam_pdf);
			break;
		// Category 3, and any value other than 1, 2 or 4, falls here and is treated as an image
		// URL.
		default:
			MPSImageLoader.showHttpImage(entity.getImageUrl(), picImg);
			break;
		}
		return convertView;
	}
}
