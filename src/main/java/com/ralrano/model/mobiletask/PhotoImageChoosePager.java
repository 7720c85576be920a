/*
 * A full-screen pager lets the user page through a set of images and pick or unpick each one, up
 * to 9, then hands both lists back to the caller. It reads "image_all", "image_choose" and the
 * start index from the launching intent. Each page change stores the index in mPosition and
 * redraws the header from that image's chose flag. The choose button flips the flag on the bean
 * itself and adds the bean to or removes it from mSelectList. Save returns both lists with
 * RESULT_OK, so the caller also gets the updated flags inside "image_all".
 */
package com.ralrano.model.mobiletask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrano.app.BaseActivity;
import com.ralrano.modules.SDCardChildBean;
import com.ralrano.phone.dayu.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PhotoImageChoosePager extends BaseActivity  implements View.OnClickListener {
	private ViewPager mViewPager; //ViewPager
	private TextView tv_save;//保存按钮
	private ImageView img_back;//返回按钮
	private ImageView img_choose;//选择按钮
	private ArrayList<SDCardChildBean> mSelectList = new ArrayList<SDCardChildBean>();//已选中的列表LIST
	private ArrayList<SDCardChildBean> mImageList = new ArrayList<SDCardChildBean>();//全部图片列表
	private int mPosition = 0; //当前位置    
	/**
	 * The lists must be read before the adapter is built, because the adapter sizes its cache and
	 * page count from mImageList.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_choose_pager);
		mImageList = getIntent().getParcelableArrayListExtra("image_all");
		mSelectList =  getIntent().getParcelableArrayListExtra("image_choose");
		// The key is spelled "click_positon" and must match the sender exactly; if it is absent,
		// paging starts at image 0.
		mPosition =  getIntent().getIntExtra("click_positon",0);
		mViewPager = (ViewPager) findViewById(R.id.vp_photos);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {}
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			// Keeps mPosition in step with the visible page, so the choose button and
			// setPositionUI act on the image on screen.
			public void onPageSelected(int position) {
				mPosition = position;
				setPositionUI();
			}
        });

		tv_save = (TextView) findViewById(R.id.tv_save);
		img_back = (ImageView) findViewById(R.id.iv_back);
		img_choose = (ImageView) findViewById(R.id.imageView_choose);
		tv_save.setOnClickListener(this);
		img_back.setOnClickListener(this);
		img_choose.setOnClickListener(this);
	
		ViewPageAdapter mPagerAdapter = new ViewPageAdapter(PhotoImageChoosePager.this);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(mPosition);
        // The direct call makes the header match the first page shown even when no page-selected
        // callback arrives for it.
        setPositionUI();
	}
	
	/**
	 * Redraws the counter and the choose icon for the current page; a chose value of 1 means
	 * selected. For example, with 3 beans selected the text reads 完成(3/9). mPosition must index
	 * mImageList, so an empty list throws here.
	 */
	private void setPositionUI() {
	 
		tv_save.setText("完成(" +mSelectList.size()+"/9)");
		 if(mImageList.get(mPosition).getChose() == 1) {
			img_choose.setImageResource(R.drawable.ic_v5_icon_selected);
        } else {
        	img_choose.setImageResource(R.drawable.ic_v5_icon_toselect);
        }
	}
	
	/**
	 * Each PhotoView is cached by position in cacheView and never evicted. destroyItem only
	 * detaches it from the container, so a revisited page re-adds the cached view instead of
	 * loading the file again.
	 */
	public class ViewPageAdapter extends PagerAdapter{
		private Context context;
        private ViewGroup containerTemp;
        private SparseArray<PhotoView> cacheView;

        public ViewPageAdapter(Context context){
            this.context = context;
            cacheView = new SparseArray<PhotoView>(mImageList.size());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (containerTemp == null){
                containerTemp = container;
            }
            PhotoView pv = cacheView.get(position);
            if (pv == null){
            	pv = new PhotoView(context);
            	pv.setTag(Integer.valueOf(position));
            	  // Picasso loads the file scaled down to fit within 768x1280 with its aspect
            	  // ratio kept (centerInside), which limits memory use per page.
            	  Picasso.with(context)
	                .load(new File( mImageList.get(position).getRealPath()))
	                .resize(768, 1280)  
	                .centerInside()  
	                .into(pv);  
                cacheView.put(position, pv);
            }
            container.addView(pv,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return pv;
        }

        @Override
        public int getCount() {
            return mImageList.size();
        }

    
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View) object;
            container.removeView(v);
        }
	}
	
	public void onClick(View v) {
		if(v == tv_save) {
			Intent intent = new Intent();
			// The beans in both lists are the same objects whose chose flags were changed, so the
			// caller sees the selection in either list.
			intent.putParcelableArrayListExtra("image_all", mImageList);
			intent.putParcelableArrayListExtra("image_choose", mSelectList);
			setResult(RESULT_OK,intent);
			finish();
		} else	if(v == img_choose) {
			SDCardChildBean child = mImageList.get(mPosition);
			   if(child.getChose() == 1) {
				   img_choose.setImageResource(R.drawable.ic_v5_icon_toselect);
				   child.setChose(0);
				   mSelectList.remove(child);
		        } else {
		        	 // The cap of 9 matches the "/9" in the label. At exactly 9 an add is refused
		        	 // with a toast and nothing changes. Unselecting is always allowed.
		        	 if (mSelectList.size() == 9) {
		                Toast.makeText(PhotoImageChoosePager.this,
		                		ralrano.core.R.string.super_create_mobiletask_limit, Toast.LENGTH_SHORT).show();
		                return ;
		            }
		        	img_choose.setImageResource(R.drawable.ic_v5_icon_selected);
		        	child.setChose(1);
		        	mSelectList.add(child);
		        }
		       tv_save.setText("完成(" +mSelectList.size()+"/9)");
		} else if(v == img_back) {
			finish();
		}
	}
}
