/*
 * A grid adapter shows the image and video items of one folder as thumbnails and tracks which of
 * them are selected. Selection is kept twice. mHasSelectedPos, taken from the host
 * SDCardFileChoosePager for the folder, drives the checkbox and overlay in getView. mSelectMap
 * maps position to a boolean and feeds the getters. A tap on an item goes through
 * notifySelectChange, which updates both, then reports the folder, positions and beans to the
 * listener. The limit is checked against the host's total count, so the context must be an
 * SDCardFileChoosePager.
 */
package com.ralrano.model.mobiletask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralrano.listeners.OnSDCardSelectChanged;
import com.ralrano.modules.SDCardChildBean;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.ThumbnailTools;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SDCardChildAdapter extends ArrayAdapter<SDCardChildBean> {
	private LayoutInflater mInflater;
	private List<SDCardChildBean> list;
	private Context mContext;
	/**
	 * Upper bound on the total selected count the host reports, checked before each add.
	 */
	private int mMax;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	private OnSDCardSelectChanged mChangeListener = null;
	private List<Integer> mHasSelectedPos;

	
	public SDCardChildAdapter(Context context, int max, String folder, List<SDCardChildBean> list,OnSDCardSelectChanged listener) {
		super(context, 0, list);
		this.mContext = context;
		this.mMax = max;
		this.list = list;
		this.mChangeListener = listener;
		mInflater = LayoutInflater.from(context);
		// The cast throws ClassCastException if the context is not an SDCardFileChoosePager. A
		// null result is replaced with an empty list so later add and remove calls work.
		mHasSelectedPos = ((SDCardFileChoosePager)mContext).getHasSelectItemsPos(folder);
		if(mHasSelectedPos == null) {
			mHasSelectedPos = new ArrayList<Integer>();
		}
		// The restored positions count as selected, so the listener and the getters report them too.
		for (Integer pos : mHasSelectedPos) {
			mSelectMap.put(pos, true);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder = null;
		final SDCardChildBean bean = getItem(position);
		// Rows are recycled, so the holder lookups run only when a new row is inflated.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.sdcard_child_item, null);
			viewHolder.childImage = (ImageView) view.findViewById(R.id.sdcard_child_image);
			viewHolder.overLay = view.findViewById(R.id.sdcard_child_overlay);
			viewHolder.childCB = (CheckBox) view.findViewById(R.id.sdcard_child_checkbox);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		Bitmap bitmap = null;
		final int type = bean.getType();
		final String realPath = bean.getRealPath();
		// The path tag lets a late thumbnail callback tell whether the row still shows this item.
		// The callback compares with ==, so only this same String object matches.
		viewHolder.childImage.setTag(realPath);
		// Only types 0 and 1 load a thumbnail; any other type ends on the error placeholder below.
		if (type == 0) {// type == 0 -->>image
			final ViewHolder holder = viewHolder;
			// A non-null return is shown at once. Otherwise the placeholder is set below, and the
			// callback may replace it later.
			bitmap= ThumbnailTools.getInstance().loadImageThumbnail(ThumbnailTools.ThumbnailType.Image, realPath, 120, 120, 
				 new ThumbnailTools.LoadThumbnailCallBack() {  
  		         	public void onLoad(Bitmap bitmap, String filePath) {  
	  		             if (bitmap != null && holder.childImage.getTag() == realPath) {  
	  		            	 holder.childImage.setImageBitmap(bitmap);
	  		             } 
            	 }  
        	});  
		} else if (type == 1) {// type == 1 -->>video
			final ViewHolder holder = viewHolder;
			bitmap = ThumbnailTools.getInstance().loadImageThumbnail(ThumbnailTools.ThumbnailType.Video, realPath, 120, 120, 
				 new ThumbnailTools.LoadThumbnailCallBack() {  
  		             public void onLoad(Bitmap bitmap, String filePath) {  
	  		             if (bitmap != null && holder.childImage.getTag() == realPath) {  
	  		            	 holder.childImage.setImageBitmap(bitmap);
	  		             } 
            	}  
        	});  
		} 
		
		if(bitmap != null) {
			viewHolder.childImage.setImageBitmap(bitmap);
		} else {
			viewHolder.childImage.setImageResource(R.drawable.display_image_onerror);
		}

		// Check state comes from mHasSelectedPos and not from the recycled checkbox, so a reused
		// row shows its own position's state.
		if(mHasSelectedPos!= null && mHasSelectedPos.contains(position) ) {
			viewHolder.childCB.setChecked(true);
			viewHolder.overLay.setVisibility(View.VISIBLE);
		} else {
			viewHolder.childCB.setChecked(false);
			viewHolder.overLay.setVisibility(View.GONE);
		}
		
		final ViewHolder holder = viewHolder;
		viewHolder.childImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// isFastDoubleClick filters rapid repeated taps, so one tap cannot toggle twice.
				if(!GKUtils.isFastDoubleClick()) {
					if(holder.childCB.isChecked()) {//取消选中
						notifySelectChange(holder.childCB, bean.getFolder(), position, false);
						holder.overLay.setVisibility(View.GONE);
					} else {//添加
						// The count comes from the host and so can cover other folders. For
						// example, with mMax 9 and 9 already selected, a tap only shows the
						// formatted limit toast.
						int has = ((SDCardFileChoosePager)mContext).getHasSelectCount();
						if(has >= mMax) {
							String maxFMT = mContext.getString(ralrano.core.R.string.plantask_select_pic_max);
							String format = String.format(maxFMT,mMax);
							Toast.makeText(mContext,format,Toast.LENGTH_SHORT).show();
						} else {
							notifySelectChange(holder.childCB, bean.getFolder(), position, true);
							holder.overLay.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		return view;
	}
	
	/**
	 * Animates only on select. It updates the position list, the checkbox and the map, then
	 * notifies the listener with lists freshly built from the map.
	 */
	private void notifySelectChange(CheckBox checkboxView, String folder, int position, boolean selectStatetus) {
		if(selectStatetus) {
			addAnimation(checkboxView);
			mHasSelectedPos.add(position);
		} else {
			// The cast to Integer calls remove(Object), which drops the value; remove(int) would
			// treat position as an index.
			mHasSelectedPos.remove((Integer)position);
		}
		checkboxView.setChecked(selectStatetus);
		// false entries stay in the map, and the getters filter by value.
		mSelectMap.put(position, selectStatetus);
		if(mChangeListener!= null) {
			this.mChangeListener.onSelectChanged(folder, getSelectItemsPos(), getSelectItems());
		}
	}
	
	
	private void addAnimation(View view) {
		// Keyframes grow the box from 0.5 past full size to 1.3, then settle back to 1.0, all
		// within 150 ms.
		float[] vaules = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f,
				1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f };
		 AnimatorSet set = new AnimatorSet();
		 set.playTogether(
				 ObjectAnimator.ofFloat(view, "scaleX", vaules),
				 ObjectAnimator.ofFloat(view, "scaleY", vaules));
		 set.setDuration(150);
		 set.start();
	}

	static class ViewHolder  {
		public ImageView childImage;
		public CheckBox childCB;
		public View overLay;
	}
	
	/**
	 * Order follows HashMap iteration, not the order of selection. Keys index into list, so list
	 * must not change after selection.
	 */
	public List<SDCardChildBean> getSelectItems() {
		List<SDCardChildBean> list_return = new ArrayList<SDCardChildBean>();
		Iterator<Map.Entry<Integer, Boolean>> iterator = mSelectMap.entrySet().iterator();  
		for (; iterator.hasNext();) {
				Map.Entry<Integer, Boolean> map = iterator.next();
				boolean isChose = map.getValue();
				if(isChose){
					list_return.add(list.get(map.getKey()));
				}
		}
		return list_return;
	}

	/**
	 * Same filter as getSelectItems, returning the positions instead of the beans.
	 */
	public List<Integer> getSelectItemsPos() {
		List<Integer> list_return = new ArrayList<Integer>();
		Iterator<Map.Entry<Integer, Boolean>> iterator = mSelectMap.entrySet()
				.iterator();

		for (; iterator.hasNext();) {
			Map.Entry<Integer, Boolean> map = iterator.next();
			boolean isChose = map.getValue();
			if (isChose) {
				list_return.add(map.getKey());
			}
		}
		return list_return;
	}

}
