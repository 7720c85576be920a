/*
 * Shows a grid of material tiles, one per JSON object, choosing either a bundled icon or a remote
 * image from the object's category. The constructor reads the tile size from dimension resources
 * once and builds display options shared by every tile. getView reuses recycled tiles through a
 * holder in the view tag, sizes each image to those dimensions, then hands it to loadImage.
 */
package com.ralrano.adapters.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ralrano.phone.dayu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ralrano.core.component.RoundedImageView;

import java.util.List;

import org.json.JSONObject;

public class GridMaterialAdapter extends ArrayAdapter<JSONObject> {

	private LayoutInflater mInflater;
	private int width;
	private int height;
	private DisplayImageOptions options;

	public GridMaterialAdapter(Context context, List<JSONObject> datas) {
		// Resource id 0 is passed because getView inflates its own layout.
		super(context, 0, datas);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// getDimension returns pixels as a float and the cast truncates, e.g. 120.75 becomes 120.
		width = (int) context.getResources().getDimension(
				R.dimen.airplane_gridview_item_width);
		height = (int) context.getResources().getDimension(
				R.dimen.airplane_gridview_item_height);
		// exam_pic is shown while loading, for an empty URI and on failure. Memory and disk
		// caching are off, so each display fetches the image again. RGB_565 uses two bytes per
		// pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.exam_pic)
				// resource or drawable
				.showImageForEmptyUri(R.drawable.exam_pic)
				// resource or drawable
				.showImageOnFail(R.drawable.exam_pic) // resource or drawable
				.cacheInMemory(false).cacheOnDisc(false)
				.considerExifParams(false)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject entity = getItem(position);
		GridHolder holder = null;
		if (convertView == null) {
			holder = new GridHolder();
			convertView = mInflater
					.inflate(R.layout.airplane_pics_item, null);
			holder.picImg = (RoundedImageView) convertView
					.findViewById(R.id.pic_item);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}

		// Size and FIT_XY are applied on every call, recycled or new, so each tile is stretched to
		// exactly width by height pixels.
		holder.picImg.setLayoutParams(new AbsListView.LayoutParams(width, height));
		holder.picImg.setScaleType(ImageView.ScaleType.FIT_XY);
		loadImage(entity, holder.picImg);

		return convertView;
	}

	// category: 1 video, 2 audio, 3 image, 4 pdf
	private void loadImage(JSONObject jsonObject, ImageView imageView) {
		String imageUrl = jsonObject.optString("url");
		int category = jsonObject.optInt("category");
		// Categories 1, 2 and 4 show a fixed drawable and ignore url, and only category 3 loads
		// url remotely. Any other value, including 0 for a missing key, hides the view. Each
		// visible branch sets VISIBLE again because a recycled tile may have been hidden.
		if (1 == category) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.exam_video);
		} else if (2 == category) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.exam_audio);
		} else if (4 == category) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.exam_pdf);
		} else if (3 == category) {
			imageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imageUrl, imageView,
					options);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	private class GridHolder {
		RoundedImageView picImg;
	}
}
