/*
 * Pages through a set of images with a ViewPager and, outside preview mode, lets the user delete
 * the current one and report the shortened list back to the caller. In preview mode without
 * "isCheckAnswer", the URLs come from the "imgList" string list extra; in every other case they
 * come from the QuestionEntity in "question_entity". Each URL gets its own ImageView built up
 * front, and mImageViews is the adapter's only data, so a deletion edits that list and then forces
 * a redraw. Result code 4 carries a new QuestionEntity under IMAGE_REFRESH_DATA.
 */
package com.ralrano.model.media;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ralrano.app.BaseActivity;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.QuestionEntity;

import java.util.ArrayList;
import java.util.List;

public class MPSImagesShowPager extends BaseActivity {
	
	private ArrayList<View> mImageViews;		 	//存放展示图片的视图集合  
	private ArrayList<String> mImgeList;		 	//存放展示图片的路径集合
	private ViewPager mViewPager;
	private ViewPagerAdapter mAdapter;	
	private ImageButton mDeleteBtn;
	private ImageView mBackBtn;
	private QuestionEntity mQuestionEntity;
	public static final String IMAGE_REFRESH_DATA="image_refresh_data";
	private List<QuestionEntity.imageUrl> mImageUrls;
	boolean mIsPreview;	//是否是预览，true:是，false:否
	boolean mIsCheckAnswer;	//是否是作业详情
	
	/**
	 * Both lists start empty so initUI can append to mImageViews; mImgeList is replaced outright
	 * when the preview list extra is read.
	 */
	public MPSImagesShowPager(){
		mImageViews = new ArrayList<View>();
		mImgeList = new ArrayList<String>();
	}
	
  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_image_shower);
		
		 initUI();				//初始化界面
	}
	
	
	private void initUI(){
		mViewPager = (ViewPager) findViewById(R.id.images_show);
		mDeleteBtn=(ImageButton)findViewById(R.id.delete_btn);
		mBackBtn=(ImageView)findViewById(R.id.back_btn);
		          
		
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!GKUtils.isFastDoubleClick()) {
					finish();		//点击防抖
				}
				
			}
		});
		mIsPreview=getIntent().getBooleanExtra("isPreview", false);//获取是否是预览
		mIsCheckAnswer=getIntent().getBooleanExtra("isCheckAnswer", false);
		// Preview with check-answer, and every non-preview case, read the entity, so the
		// "question_entity" extra has to be present then or getImageUrls is called on null.
		if(mIsPreview&&!mIsCheckAnswer){
			mImgeList=getIntent().getStringArrayListExtra("imgList");
			for (int i = 0; i < mImgeList.size(); i++) {		//显示图片
				mImageViews.add(getImageView(mImgeList.get(i)));
			}
		}else{
			 mQuestionEntity=(QuestionEntity) getIntent().getSerializableExtra("question_entity");
			 mImageUrls = mQuestionEntity.getImageUrls();
			  for (int i = 0; i < mImageUrls.size(); i++) {		//显示图片
		          mImageViews.add(getImageView(mImageUrls.get(i).getImageUrl()));
		          
		  }
		}
	
		// Delete is hidden only in preview, so deletions happen on the entity path, where
		// mImageUrls is filled.
		if(mIsPreview){			//如果是预览，将删除按钮隐藏
			mDeleteBtn.setVisibility(View.GONE);
		}
		mDeleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!GKUtils.isFastDoubleClick()) {
					//更新imageView
					int index=mViewPager.getCurrentItem();
					// The view here and the URL removed below share an index, which keeps
					// mImageViews and mImageUrls aligned page by page.
					mImageViews.remove(index);
					mAdapter.notifyDataSetChanged();
					// Picks the page to show, comparing against the new size. Example: with 4
					// images, deleting index 1 leaves 3, and 1 < 2 keeps page 1, now the next
					// image; deleting index 2 gives 2 < 2 false, so page 1 is shown.
					if(index<mImageViews.size()-1){
						mViewPager.setCurrentItem(index);
					}else{
						mViewPager.setCurrentItem(index-1);
					}
					//更新imageUrl list
					mImageUrls.remove(index);
					// A fresh entity holds only the remaining URLs, and the result is set again on
					// every delete, so the caller gets the latest list whenever the screen closes.
					QuestionEntity entity=new QuestionEntity();
					entity.setImageUrls(mImageUrls);
					Intent intent=new Intent();
					intent.putExtra(IMAGE_REFRESH_DATA, entity);
					setResult(4, intent);
					// Deleting the last image closes the screen, with the result already set.
					if(mImageUrls.size()==0){
						finish();
					}
				}
				
			}
			
			
		});
		
		mAdapter=new ViewPagerAdapter();
		mViewPager.setAdapter(mAdapter);
	}
	
	
	//定义view
	private View getImageView(String url){ 
	    	// Each page's view is created and its load started when the list is built, not on
	    	// demand in instantiateItem.
	    	ImageView image = new ImageView(this);
	    	MPSImageLoader.showHttpImage(url, image);
			return image;
    }
		
	 

	 /**
     * 对viewpager 进行适配，需要写一个继承自PagerAdapter的子类。
     *
     */
    private   class ViewPagerAdapter extends PagerAdapter{ 

      @Override 
      public int getCount() { 
    	  return mImageViews.size();
      } 

      @Override 
      public boolean isViewFromObject(View view, Object object) { 
    	  return view == object; 
      } 
      
      @Override
      public int getItemPosition(Object object) {
      	// POSITION_NONE makes notifyDataSetChanged discard and rebuild every page, which is how a
      	// removed view leaves the pager; otherwise stale pages would stay on screen.
      	return POSITION_NONE;
      }

      @Override 
      public void destroyItem(ViewGroup container, int position, Object object) { 
    	  container.removeView((View)object); 
      } 

      @Override 
      public Object instantiateItem(ViewGroup container, int position) { 
    	  // Returns the view itself as the page key, matching the identity test in
    	  // isViewFromObject.
    	  container.addView(mImageViews.get( position)); 
        return mImageViews.get(position); 
      }
     
	 } 
   
}
