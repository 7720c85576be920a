/*
 * Lets the user pick local photos, up to the remaining share of nine, or a single MP4 video from
 * the device's media store, and returns the picks to the calling screen. onCreate reads the
 * caller's extras and the screen geometry, then init wires the views and, if external storage is
 * mounted, initThreadSelectPic starts a background folder query. That thread fills mFolderList and
 * posts messages to handler. Handler code 6 starts getImageListData, and code 15 hands the loaded
 * list to the grid adapter on the main thread. Loaded lists are cached per folder index in
 * mImageListMap. A tap on a cell's check mark updates both the bean's chose flag and mSelectList,
 * which the complete button returns.
 */
package com.ralrano.model.exam;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrano.app.BaseActivity;
import com.ralrano.model.mobiletask.LocalVideoPreviewPager;
import com.ralrano.model.mobiletask.PhotoImageChoosePager;
import com.ralrano.modules.SDCardChildBean;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.persistence.Constants;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKSDCardUtils;
import com.ralrano.utils.GKThumbUtils;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LocalImageLoader;
import com.ralrano.views.ImageViewCustom;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.EncryptUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Callers pass "has_choosed_count", "isVideo" and "choose_data"; results come back with RESULT_OK
 * as "selected_media" (photo list) or "video" (one bean).
 */
public class MPSSelectLocalResourcePager extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Static reference to the live instance, set in onCreate and cleared in onDestroy.
	 */
	public static MPSSelectLocalResourcePager mActivity;
	private LinearLayout mLayout_cancel;
	
	private TextView mTitle;
	private ImageView mBack;
	private ImageView mArrow;
	private GridView mGridView = null;
	private LinearLayout mLayout_head_category;
	private ListView mCategoryList;

	/**
	 * Beans currently shown in the grid; handler code 15 replaces it with whatever list each load
	 * delivers.
	 */
	private ArrayList<SDCardChildBean> mImageList = new ArrayList<SDCardChildBean>();
	/**
	 * Folder entries for the category list; index 0 is the synthetic "All" entry, and indices from
	 * 1 are media store buckets in cursor order.
	 */
	private ArrayList<ImageFolderBean> mFolderList = new ArrayList<ImageFolderBean>();
	/**
	 * Cache of loaded beans keyed by the folder's index in mFolderList. The "All" view reuses the
	 * per-folder lists, so the same bean objects appear in both views and their chose flags stay
	 * in step.
	 */
	private HashMap<Integer, ArrayList<SDCardChildBean>> mImageListMap = new HashMap<Integer, ArrayList<SDCardChildBean>>();
	private MyImageAdapter mImageAdapter = null;
	/**
	 * Remaining picks allowed, set in onCreate as nine minus the caller's already-chosen count.
	 */
	private int mCanSelectNum = 0;
	private MPSWaitDialog mDialog;

	/**
	 * Current picks across all folders; freshly loaded beans are matched against it by real path,
	 * not by object identity.
	 */
	private ArrayList<SDCardChildBean> mSelectList = new ArrayList<SDCardChildBean>();
	private ImageFolderAdapter mFolderAdapter;
	private int mFolderImageWidth = 0;
	private String mFolderName = "";
	private FrameLayout mLayout_listview;
	private Button mCompleteBtn;

	/**
	 * Never changed in this class, so image cells always pass false as the loader's last argument.
	 */
	private boolean mLoadImageFlag = true;
	/**
	 * Index into mFolderList of the folder being shown; 0 means the combined "All" view.
	 */
	private int mSelectFolder = 0;

	// 获取本地图片需要的参数
	ContentResolver mContentResolver;
	LayoutInflater mInflater;
	private LocalImageLoader mImageLoader;

	/**
	 * Column order matters because the loaders read these by position: 0 path, 1 id, 2
	 * description, 3 size in bytes.
	 */
	private static final String[] STORE_IMAGES = { MediaStore.Images.Media.DATA, // 0
			MediaStore.Images.Media._ID, // 1
			MediaStore.Images.Media.DESCRIPTION, // 2
			MediaStore.Images.Media.SIZE, // 3

	};

	/**
	 * Same order as STORE_IMAGES plus duration in milliseconds at position 4, which the loaders
	 * divide by 1000 to store seconds.
	 */
	private static final String[] STORE_VIDEO = { MediaStore.Video.Media.DATA, // 0
			MediaStore.Video.Media._ID, // 1
			MediaStore.Video.Media.DESCRIPTION, // 2
			MediaStore.Video.Media.SIZE, // 3
			MediaStore.Video.Media.DURATION // 4

	};

	/**
	 * Held as a field so the folder thread's finally block can close it whatever the outcome.
	 */
	private Cursor mCursor;

	private static final int CAMERA_WITH_DATA = 0;

	/**
	 * Height of the folder list panel; onCreate replaces the 480 default before init uses it.
	 */
	private int mCategory_height = 480;
	private int mChoosedCount = 0;
	private boolean mIsChoseVideo = false;
	private static final int VIDEO_CAPTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_local_resorce_page);
		mActivity = this;
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, false,
    			new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
					}
    			});
		// How many items the caller already holds; with 3 already chosen, mCanSelectNum becomes 6.
		mChoosedCount = getIntent().getIntExtra("has_choosed_count", 0);
		mIsChoseVideo = getIntent().getBooleanExtra("isVideo", false);
		// Earlier picks are restored so the grid can mark them and the complete button shows their
		// count.
		mSelectList = getIntent().getParcelableArrayListExtra("choose_data");
		if (mSelectList == null) {
			mSelectList = new ArrayList<SDCardChildBean>();
		}
		mCanSelectNum = 9 - mChoosedCount;
		mContentResolver = getContentResolver();
		mInflater = LayoutInflater.from(this);
		mImageLoader = LocalImageLoader.getInstance(this);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mFolderImageWidth = GeneralTools.dip2px(getApplicationContext(), 90);
		// Two thirds of the screen height minus 20dp; for a 1920-pixel-high screen at density 3
		// this is (1920 - 60) * 2 / 3 = 1240 pixels.
		mCategory_height = (int) (((float) (metric.heightPixels - (20 * metric.density)) * 2) / (float) 3);
		init();
	}

	private void init() {
		mTitle = (TextView) findViewById(R.id.select_title_tv);
		mBack = (ImageView) findViewById(R.id.select_back_img);
		mArrow = (ImageView) findViewById(R.id.iv_arrow);
		// Video mode shows one flat list, so the folder chooser arrow is hidden; onClick also
		// ignores header taps in this mode.
		if (mIsChoseVideo) {
			mArrow.setVisibility(View.GONE);
		}

		mLayout_cancel = (LinearLayout) findViewById(R.id.selsect_complete_layout);
		mCompleteBtn = (Button) findViewById(R.id.btn_save);
		TextView mcantv = (TextView) findViewById(R.id.textView_complete);
		mcantv.setTextColor(AppColorConfig.MOBILE_TEXT_BG);
		mCompleteBtn.setOnClickListener(this);
		// Reflects any selection passed in; the same label and enable rule is repeated wherever
		// mSelectList changes.
		if (mSelectList.size() > 0) {
			mCompleteBtn.setText("完成(已选" + mSelectList.size() + ")");
			mCompleteBtn.setEnabled(true);
		} else {
			mCompleteBtn.setText("完成");
			mCompleteBtn.setEnabled(false);
		}
		mLayout_head_category = (LinearLayout) findViewById(R.id.selsect_chose_layout);
		mLayout_head_category.setOnClickListener(this);

		mCategoryList = (ListView) findViewById(R.id.listView1);
		// Picking a folder records its name and index, refreshes the folder rows, and retitles the
		// screen. It then reloads the grid from cache or media store and slides the panel away.
		mCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				mFolderName = mFolderList.get(position).name;
				mSelectFolder = position;

				if (mFolderAdapter != null) {
					mFolderAdapter.notifyDataSetChanged();
				}
				if (mSelectFolder == 0) {
					mTitle.setText(GeneralTools.isZh(MPSSelectLocalResourcePager.this) ? "全部" : "All");
				} else {
					mTitle.setText(mFolderName);
				}

				getImageListData();
				mLayout_listview.setAnimation(AnimationUtils.loadAnimation(MPSSelectLocalResourcePager.this,
						R.anim.push_down_in));
				mLayout_listview.setVisibility(View.GONE);
				mGridView.setEnabled(true);
			}
		});
		mLayout_listview = (FrameLayout) findViewById(R.id.layout_listview);

		mBack.setOnClickListener(this);

		mGridView = (GridView) findViewById(R.id.selsect_list_gv);
		mLayout_cancel.setOnClickListener(this);

		// The folder panel starts hidden; its backdrop is its own click target, so tapping it
		// closes the panel through onClick.
		mLayout_listview.setVisibility(View.GONE);
		mLayout_listview.setFocusable(false);
		mLayout_listview.setClickable(false);
		mLayout_listview.setOnClickListener(this);
		// Without mounted storage nothing is loaded, and confirming the alert closes the screen.
		if (!GKSDCardUtils.isSDCardAvailable()) {
			MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
			builder.setTitle(ralrano.core.R.string.dialog_general_title);
			builder.setMessage(ralrano.core.R.string.sdcard_unmount);
			builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
					new MPSAlertInterface.PositiveClickListener() {

						@Override
						public void onPositiveClick(Dialog dlg) {
							dlg.dismiss();
							finish();
						}
					});
			builder.create().show();
		} else {
			initThreadSelectPic();
		}

	}

	private void initThreadSelectPic() {
		// Applies the height computed in onCreate to the folder list.
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, mCategory_height);
		mCategoryList.setLayoutParams(params);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In video mode a tap opens a preview; the tapped index is kept so the result for
				// request 77 can return that bean.
				if (mIsChoseVideo) {
					mClickPositon = position;
					Intent intent = new Intent(MPSSelectLocalResourcePager.this, LocalVideoPreviewPager.class);
					intent.putExtra("video_url", mImageList.get(position).getRealPath());
					intent.putExtra("video_lenth", mImageList.get(position).getVideoLenth());
					intent.putExtra("video_size", mImageList.get(position).getSize());
					startActivityForResult(intent, 77);
				} else {
					// In photo mode the preview receives the whole current list, the selection and
					// the tapped index, and returns the full list with updated chose flags under
					// request 66.
					Intent intent = new Intent(MPSSelectLocalResourcePager.this, PhotoImageChoosePager.class);
					intent.putParcelableArrayListExtra("image_all", mImageList);
					intent.putParcelableArrayListExtra("image_choose", mSelectList);
					intent.putExtra("click_positon", position);
					startActivityForResult(intent, 66);
				}
			}

		});
		getImageFolderData();

	}
	
	private String mTaskPhotoPath;
	/**
	 * Launches the system camera to write a JPEG under the public images directory. The file name
	 * is the MD5 of the login token, so captures reuse the same path while the token stays the
	 * same.
	 */
	private void takePhoto() {
	    // checkSDCard returns 0 when writing can go ahead; 1 and 2 are the space and permission
	    // cases, which only show a toast.
	    int check = GKSDCardUtils.checkSDCard();
	    if (check == 0){
			File fileDir = new File(Constants.GIKOO_PUBLIC_DIR + "images/");
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			String imageName = EncryptUtil.getMD5String(AppConfig.getToken()) + ".jpg";
			mTaskPhotoPath = fileDir.getAbsolutePath() + "/" + imageName;
	        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTaskPhotoPath)));
	        startActivityForResult(intent, CAMERA_WITH_DATA);
		} else if (check == 1){
			GeneralTools.showToast(this, ralrano.core.R.string.mt_sdcard_space_limit);
		} else if (check == 2){
			GeneralTools.showToast(this, ralrano.core.R.string.mt_sdcard_permission_limit);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 66) {
				// The preview screen returns the full list with updated chose flags, and the
				// selection entries for this list are updated from those flags. mImageList is the same list object the
				// adapter holds and the folder cache stores, so clear and addAll update all three.
				ArrayList<SDCardChildBean> mImageList2 = data.getParcelableArrayListExtra("image_all");
				mImageList.clear();
				mImageList.addAll(mImageList2);
				
				mImageAdapter.notifyDataSetChanged();
				// For each returned bean, any selection entry with the same path is removed and
				// the bean itself is re-added if flagged. Selection entries thus become the
				// returned objects, deselected paths drop out, and entries from other folders are
				// left untouched.
				for (int i = 0; i < mImageList.size(); i++) {
					for (int j = mSelectList.size() - 1; j >= 0; j--) {
						if (mImageList.get(i).getRealPath().equals(mSelectList.get(j).getRealPath())) {
							mSelectList.remove(j);
						}
					}
					if (mImageList.get(i).getChose() == 1) {
						mSelectList.add(mImageList.get(i));
					}
				}
				if (mSelectList.size() > 0) {
					mCompleteBtn.setText("完成(已选" + mSelectList.size() + ")");
					mCompleteBtn.setEnabled(true);
				} else {
					mCompleteBtn.setText("完成");
					mCompleteBtn.setEnabled(false);
				}
			}else if(requestCode == 77){
				// The preview confirmed the video, so the bean at the remembered position is
				// returned directly without going through the complete button.
				Intent intent = new Intent();
				intent.putExtra("video", mImageList.get(mClickPositon));
				setResult(RESULT_OK, intent);
				finish();
			}
			
		}
		// Delegated in every case, including results that are not OK.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * View holder for one row of the folder list.
	 */
	class FolderItemHolder {
		TextView tv_name;
		TextView tv_count;
		ImageViewCustom imageView;
	}

	/**
	 * Binds mFolderList to the folder list panel; row 0 hides its count because the "All" entry is
	 * never given one.
	 */
	private class ImageFolderAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			return mFolderList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FolderItemHolder holder;
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.folder_select_item, null);
				holder = new FolderItemHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
				holder.imageView = (ImageViewCustom) convertView.findViewById(R.id.imageView1);
				convertView.setTag(holder);
			} else {
				holder = (FolderItemHolder) convertView.getTag();
			}

			ImageFolderBean bean = mFolderList.get(position);
			holder.tv_name.setText(bean.name);
			if (position == 0) {
				holder.tv_count.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_count.setVisibility(View.VISIBLE);
				holder.tv_count.setText(getString(ralrano.core.R.string.sdcard_picture_select_count, bean.count));
			}
			// The custom width keeps folder thumbnails at the 90dp computed once in onCreate.
			holder.imageView.setCustomBitmapWidth(mFolderImageWidth);
			mImageLoader.displayImage(holder.imageView, bean.path, R.drawable.image_default, (int) bean.id,
					false);
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are dropped before any branch runs.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (v == mBack) {
			// Back first closes an open folder panel and re-enables the grid; only a second press
			// leaves the screen.
			if (mLayout_listview.getVisibility() == View.VISIBLE) {
				mLayout_listview.setAnimation(AnimationUtils
						.loadAnimation(MPSSelectLocalResourcePager.this, R.anim.push_down_in));
				mLayout_listview.setVisibility(View.GONE);
				mGridView.setEnabled(true);
			} else {
				finish();
			}

		} else if (v == mCompleteBtn) {
			// The code enables this button only while mSelectList is non-empty, so get(0) has an
			// entry.
			if (mIsChoseVideo) {
				Intent intent = new Intent();
				intent.putExtra("video", mSelectList.get(0));
				setResult(RESULT_OK, intent);
			} else {
				// With nothing selected in photo mode no result is set, so the caller sees the
				// default cancel result.
				if (mSelectList != null && mSelectList.size() > 0) {
					Intent intent = new Intent();
					intent.putExtra("selected_media", mSelectList);
					setResult(RESULT_OK, intent);
				}
			}
			finish();
		} else if (v == mLayout_cancel) {
			finish();
		} else if (v == mLayout_head_category || v == mLayout_listview) {
			// The panel toggles in photo mode only; the grid is disabled while it is open so taps
			// cannot reach cells behind it.
			if (!mIsChoseVideo) {
				if (mLayout_listview.getVisibility() == View.VISIBLE) {
					mGridView.setEnabled(true);
					mLayout_listview.setAnimation(AnimationUtils.loadAnimation(
							MPSSelectLocalResourcePager.this, R.anim.push_down_in));
					mLayout_listview.setVisibility(View.GONE);
				} else {
					mLayout_listview.setAnimation(AnimationUtils.loadAnimation(
							MPSSelectLocalResourcePager.this, R.anim.push_down_out));
					mLayout_listview.setVisibility(View.VISIBLE);
					mGridView.setEnabled(false);
				}
				// Scrolls the folder list to the folder now shown.
				mCategoryList.setSelection(mSelectFolder);
			}

		}
	}

	/**
	 * Runs on a worker thread. It adds the "All" entry, then one entry per image bucket with its
	 * count and newest image as cover; the first bucket's cover doubles as the cover of "All".
	 */
	private void getImageFolderData() {
		mDialog.show();
		mFolderList.clear();
		new Thread(new Runnable() {
			public void run() {
				ContentResolver cr = getContentResolver();
				ImageFolderBean allBean = new ImageFolderBean();
				allBean.name = GeneralTools.isZh(MPSSelectLocalResourcePager.this) ? "全部" : "All";
				mFolderList.add(allBean);
				try {
					// The selection text closes the provider's WHERE parenthesis and appends GROUP
					// BY, so the cursor returns one row per bucket name with its image count in
					// column 1.
					mCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
							MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "COUNT(bucket_display_name)" }, "0==0) GROUP BY ("
							+ MediaStore.Images.Media.BUCKET_DISPLAY_NAME, null, null);
					if (null != mCursor) {
						while (mCursor.moveToNext()) {
							ImageFolderBean bean = new ImageFolderBean();
							bean.name = mCursor.getString(0);
							bean.count = mCursor.getInt(1);
							getFolderBitmap(bean);
							if (TextUtils.isEmpty(allBean.path)) {
								allBean.path = bean.path;
								allBean.id = bean.id;
								allBean.orientation = bean.orientation;
							}
							mFolderList.add(bean);
						}

						// Code 6 loads the grid for the selected folder, and code 2 attaches or
						// refreshes the folder adapter. Both are also sent on failure, so the wait
						// dialog is dismissed.
						handler.sendEmptyMessage(6);
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(6);
					handler.sendEmptyMessage(2);
				} finally {
					if (null != mCursor) {
						mCursor.close();
						mCursor = null;
					}
				}

			}
		}).start();
	}

	/**
	 * Fills the bean's cover path, id and orientation from the newest image, by date_added, in the
	 * bucket named bean.name.
	 */
	private void getFolderBitmap(ImageFolderBean bean) {
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION },
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?", new String[] { bean.name },
				"date_added DESC");

		if (null != cursor) {
			cursor.moveToFirst();
			bean.path = cursor.getString(0);
			bean.id = cursor.getLong(1);
			bean.orientation = cursor.getInt(2);
			cursor.close();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the beans and the folder cache so they are not held after the screen is gone.
		if (mImageList != null) {
			mImageList.clear();
		}
		if (mImageListMap != null) {
			mImageListMap.clear();
		}
		mActivity = null;
	}

	/**
	 * View holder for one grid cell.
	 */
	class Holder {
		ImageViewCustom imageView;
		ImageView select_img;
		RelativeLayout photo_video;
		TextView photo_vidio_lenth;
		TextView photo_vidio_tv;
	}

	/**
	 * Binds a list of beans to the grid. setImageList swaps the list reference rather than copying
	 * it, so changes to that list show after notifyDataSetChanged.
	 */
	private class MyImageAdapter extends BaseAdapter {
		private Holder holder = null;
		private ArrayList<SDCardChildBean> imageList = new ArrayList<SDCardChildBean>();

		public void setImageList(ArrayList<SDCardChildBean> imageList) {
			this.imageList = imageList;
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.select_pictures_item, null);
				holder = new Holder();
				holder.imageView = (ImageViewCustom) convertView.findViewById(R.id.imageView1);
				holder.select_img = (ImageView) convertView.findViewById(R.id.imageView2);
				holder.photo_video = (RelativeLayout) convertView.findViewById(R.id.photo_video);
				holder.photo_vidio_lenth = (TextView) convertView.findViewById(R.id.video_img);
				holder.photo_vidio_tv = (TextView) convertView.findViewById(R.id.photo_video_tv);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final SDCardChildBean mb = imageList.get(position);
			// Cells are recycled, so every visible part is reset before the current bean is bound.
			holder.photo_video.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Type 0 is a photo loaded by path and media id; type 1 is a video with a 360 by 360
			// thumbnail and its length in seconds formatted for display.
			if (mb.getType() == 0) {
				holder.photo_vidio_lenth.setVisibility(View.GONE);
				mImageLoader.displayImage(holder.imageView, mb.getRealPath(), R.drawable.image_default,
						mb.getId(), mLoadImageFlag ? false : true);
			} else if (mb.getType() == 1) {
				holder.photo_vidio_lenth.setVisibility(View.VISIBLE);
				holder.photo_vidio_lenth.setText(GeneralTools.formatMediaTime(mb.getVideoLenth()));
				final Holder cellHolder = holder;
				// If a thumbnail comes back at once it is shown immediately; otherwise the error
				// image shows. When the listener later gets an entity, it sets the bitmap, records
				// its path and refreshes the grid.
				GKThumbUtils.ThumbEntity entity = GKThumbUtils.getInstance().getThumbnail(GKThumbUtils.ThumbType.Video,
						mb.getRealPath(), 360, 360, new GKThumbUtils.OnThumbLoadListener() {
							@Override
							public void onThumbLoad(GKThumbUtils.ThumbEntity entity, String key) {
								if (entity != null) {
									cellHolder.imageView.setImageBitmap(entity.getBitmap());
									mb.setThumbPath(entity.getPath());
									notifyDataSetChanged();
								}
							}
						});				
				if (entity != null) {
					holder.imageView.setImageBitmap(entity.getBitmap());
					mb.setThumbPath(entity.getPath());
				} else {
					holder.imageView.setImageResource(R.drawable.display_image_onerror);
				}
			}
			if (mb.getChose() == 1) {
				holder.select_img.setImageResource(R.drawable.ic_v5_icon_selected);
			} else {
				holder.select_img.setImageResource(R.drawable.ic_v5_icon_toselect);
			}

			// A new listener is attached on each bind so it acts on the bean now in this cell.
			holder.select_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mIsChoseVideo) {
						if (mb.getChose() == 0) {
							// A video can be picked only if it is at most 800 MiB (838,860,800
							// bytes) and shorter than 300 seconds. Picking one clears the
							// selection and every other flag, so one video remains selected after
							// a pick.
							if (mb.getSize() <= 1024 * 1024 * 800 && mb.getVideoLenth() < 300) {
 								mSelectList.clear();
								mb.setChose(1);
								mSelectList.add(mb);
								for (int i = 0; i < mImageList.size(); i++) {
									if (mImageList.get(i) != mb) {
										mImageList.get(i).setChose(0);
									}
								}
								mImageAdapter.notifyDataSetChanged();
								mCompleteBtn.setEnabled(true);
							} else {
								Toast.makeText(MPSSelectLocalResourcePager.this,
										ralrano.core.R.string.super_create_mobiletask_size_limit, Toast.LENGTH_SHORT).show();
							}
						} else {
							if (mb.getVideoLenth() > 300) {
								Toast.makeText(MPSSelectLocalResourcePager.this, "请选择5分钟以内的视频！",
										Toast.LENGTH_SHORT).show();
							} else {
								mb.setChose(0);
								mSelectList.remove(mb);
								mImageAdapter.notifyDataSetChanged();
								if (mSelectList.size() != 0) {
									mCompleteBtn.setEnabled(true);
								} else {
									mCompleteBtn.setEnabled(false);
								}
							}
						}
					} else {
						if (mb.getChose() == 0) {
							// With mCanSelectNum 6, a pick is allowed while five are held, and the
							// seventh is refused because a size of 6 exceeds 5.
							if (mSelectList.size() > mCanSelectNum - 1) {
								Toast.makeText(MPSSelectLocalResourcePager.this,
										ralrano.core.R.string.super_create_mobiletask_limit, Toast.LENGTH_SHORT).show();
							} else {
								// The same 800 MiB limit applies to photos.
								if (mb.getSize() <= 1024 * 1024 * 800) {
									mb.setChose(1);
									mSelectList.add(mb);
								} else {
									Toast.makeText(MPSSelectLocalResourcePager.this,
											ralrano.core.R.string.super_create_mobiletask_size_limit, Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							mb.setChose(0);
							mSelectList.remove(mb);
						}
						mImageAdapter.notifyDataSetChanged();
					}

					// The label shows the running count, for example "完成(已选3)" for three picks.
					if (mSelectList.size() > 0) {
						mCompleteBtn.setText("完成(已选" + mSelectList.size() + ")");
						mCompleteBtn.setEnabled(true);
					} else {
						mCompleteBtn.setText("完成");
						mCompleteBtn.setEnabled(false);
					}
				}
			});
			return convertView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the folder panel if it is open; otherwise it leaves with RESULT_CANCELED.
		// Returning true stops the default back handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (mLayout_listview.getVisibility() == View.VISIBLE) {
					mLayout_listview.setAnimation(AnimationUtils
							.loadAnimation(MPSSelectLocalResourcePager.this, R.anim.push_down_in));
					mLayout_listview.setVisibility(View.GONE);
					mGridView.setEnabled(true);
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}
				return true;

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	class ImageObject {
		String localPath = "";
		Bitmap bitmap = null;
	}

	/**
	 * One folder list row: display name, image count, and the cover image's path, media id and
	 * orientation.
	 */
	class ImageFolderBean {
		String name = "";
		String path;
		int count;
		long id;
		int orientation;
	}

	/**
	 * Created on the main thread, so messages from the loader threads are handled on the UI
	 * thread; every message first dismisses the wait dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			switch (msg.what) {
			case 2:
				if (null == mFolderAdapter) {
					mFolderAdapter = new ImageFolderAdapter();
					mCategoryList.setAdapter(mFolderAdapter);
				} else {
					mFolderAdapter.notifyDataSetChanged();
				}
				break;
			case 3:
				if (null != mFolderAdapter) {
					mFolderAdapter.notifyDataSetChanged();
				}
				break;
			case 6:
				getImageListData();
				break;
			case 12:
				if (null != mImageAdapter) {
					mImageAdapter.notifyDataSetChanged();
				}
				break;

			case 15:
				// Switches the grid to the loaded list, which is the cached list for a single
				// folder or a fresh combined list for "All".
				mImageList = (ArrayList<SDCardChildBean>) msg.obj;
				if (null == mImageAdapter) {
					mImageAdapter = new MyImageAdapter();
					mImageAdapter.setImageList(mImageList);
					mGridView.setAdapter(mImageAdapter);
				} else {
					mImageAdapter.setImageList(mImageList);
					mImageAdapter.notifyDataSetChanged();
				}

				break;

			case 22:
				setResult(RESULT_CANCELED);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Grid index of the last tapped video, read back when request 77 returns.
	 */
	private int mClickPositon;
	
	/**
	 * Loads the grid contents off the main thread and posts them with code 15. A single folder
	 * comes from mImageListMap or, on a miss, is queried (images, then MP4 videos of that bucket)
	 * and cached under mSelectFolder. "All" joins the per-folder lists for every bucket index from
	 * 1, filling the cache as it goes.
	 */
	private void getImageListData() {
		new Thread() {
			public void run() {
				if (mSelectFolder == 0) {
					Cursor cursor;
					ArrayList<SDCardChildBean> tempList = new ArrayList<SDCardChildBean>();
					// In video mode the loop body runs once with i equal to 1, even when no image
					// buckets exist, and breaks at its end.
					for (int i = 1; i < mFolderList.size() || (mIsChoseVideo && i == 1); i++) {
						// With only the "All" entry present in photo mode there are no buckets, so
						// an empty list is posted.
						if (mFolderList.size() <= 1 && !mIsChoseVideo) {
							break;
						}
						ArrayList<SDCardChildBean> list = mImageListMap.get(i);

						if (list != null) {
							tempList.addAll(list);
						} else {
							list = new ArrayList<SDCardChildBean>();

							if (!mIsChoseVideo) {
								cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										STORE_IMAGES, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
										new String[] { mFolderList.get(i).name }, "date_added DESC");
								if (cursor != null) {
									if (cursor.moveToFirst()) {
										do {
											SDCardChildBean mb = new SDCardChildBean();
											mb.setRealPath(cursor.getString(0));
											mb.setId(cursor.getLong(1));
											mb.setDescription(cursor.getString(2));
											mb.setSize(cursor.getLong(3));
											mb.setType(0);
											// Beans are freshly created, so chose is set from
											// mSelectList by path to keep earlier picks checked.
											if (mSelectList.size() > 0) {
												for (int j = 0; j < mSelectList.size(); j++) {
													if (mb.getRealPath().equals(mSelectList.get(j).getRealPath())) {
														mb.setChose(1);
														break;
													}
												}
											}
											// Media store rows whose file no longer exists on disk
											// are skipped.
											File file = new File(mb.getRealPath());
											if (file.exists()) {
												list.add(mb);
											}
										} while (cursor.moveToNext());
									}
									if (cursor != null) {
										cursor.close();
									}
								}
							}
							// Video mode queries every video on external storage without a bucket
							// filter, and the result is cached under key 1.
							if (mIsChoseVideo) {
								cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
										STORE_VIDEO, null, null, null);
							} else {
								cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
										STORE_VIDEO, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + "=?",
										new String[] { mFolderList.get(i).name }, "date_modified DESC");
							}

							if (cursor != null) {
								if (cursor.moveToFirst()) {
									do {
										if (!GeneralTools.isEmpty(cursor.getString(0))) {
											// Only files ending in .mp4, in any letter case, are
											// listed.
											if (cursor.getString(0).toLowerCase(Locale.getDefault()).endsWith(".mp4")) {
												SDCardChildBean mb = new SDCardChildBean();
												mb.setRealPath(cursor.getString(0));
												mb.setId(cursor.getLong(1));
												mb.setDescription(cursor.getString(2));
												mb.setSize(cursor.getLong(3));
												// Duration is in milliseconds, so 125400 becomes 125
												// seconds.
												int lenth = (int) (cursor.getLong(4) / 1000);
												mb.setVideoLenth(lenth);
												mb.setType(1);
												if (mSelectList.size() > 0) {
													for (int j = 0; j < mSelectList.size(); j++) {
														if (mb.getRealPath().equals(mSelectList.get(j).getRealPath())) {
															mb.setChose(1);
															break;
														}
													}
												}
												File file = new File(mb.getRealPath());
												if (file.exists()) {
													list.add(mb);
												}
											}
										}
									} while (cursor.moveToNext());
								}
							}

							tempList.addAll(list);
							if (cursor != null) {
								cursor.close();
							}
							mImageListMap.put(i, list);
						}
						if (mIsChoseVideo) {
							break;
						}
					}
					Message msg = handler.obtainMessage();
					msg.obj = tempList;
					msg.what = 15;
					handler.sendMessage(msg);
				} else {
					// Cached lists are reused as they are, so beans keep the chose flags set by
					// taps in earlier views.
					ArrayList<SDCardChildBean> list = mImageListMap.get(mSelectFolder);
					if (list == null) {
						Cursor imageCursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								STORE_IMAGES, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
								new String[] { mFolderName }, "date_added DESC");
						list = new ArrayList<SDCardChildBean>();
						if (imageCursor != null) {
							if (imageCursor.moveToFirst()) {
								do {
									SDCardChildBean mb = new SDCardChildBean();
									mb.setRealPath(imageCursor.getString(0));
									mb.setId(imageCursor.getLong(1));
									mb.setDescription(imageCursor.getString(2));
									mb.setSize(imageCursor.getLong(3));
									mb.setType(0);
									if (mSelectList.size() > 0) {
										for (int j = 0; j < mSelectList.size(); j++) {
											if (mb.getRealPath().equals(mSelectList.get(j).getRealPath())) {
												mb.setChose(1);
												break;
											}
										}
									}
									File file = new File(mb.getRealPath());
									if (file.exists()) {
										list.add(mb);
									}
								} while (imageCursor.moveToNext());
							}
							if (imageCursor != null) {
								imageCursor.close();
							}
						}

						Cursor videoCursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								STORE_VIDEO, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + "=?",
								new String[] { mFolderName }, "date_added DESC");

						if (videoCursor != null) {
							if (videoCursor.moveToFirst()) {
								do {
									if (!GeneralTools.isEmpty(videoCursor.getString(0))) {
										if (videoCursor.getString(0).toLowerCase(Locale.getDefault()).endsWith(".mp4")) {
											SDCardChildBean mb = new SDCardChildBean();
											mb.setRealPath(videoCursor.getString(0));
											mb.setId(videoCursor.getLong(1));
											mb.setDescription(videoCursor.getString(2));
											mb.setSize(videoCursor.getLong(3));
											mb.setVideoLenth((int) (videoCursor.getLong(4) / 1000));
											mb.setType(1);
											if (mSelectList.size() > 0) {
												for (int j = 0; j < mSelectList.size(); j++) {
													if (mb.getRealPath().equals(mSelectList.get(j).getRealPath())) {
														mb.setChose(1);
														break;
													}
												}
											}
											File file = new File(mb.getRealPath());
											if (file.exists()) {
												list.add(mb);
											}
										}
									}
								} while (videoCursor.moveToNext());
							}
							videoCursor.close();
						}
						mImageListMap.put(mSelectFolder, list);
					}

					Message msg = handler.obtainMessage();
					msg.obj = list;
					msg.what = 15;
					handler.sendMessage(msg);
				}
			}

		}.start();
	}

}
