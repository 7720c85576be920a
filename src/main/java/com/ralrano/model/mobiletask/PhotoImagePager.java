/*
 * One photo is shown full screen, either from a local file or from a network URL, with optional
 * crop controls. A local file is decoded and rotated by the degree GKImageUtils reports for it.
 * Crop starts the Crop activity with a new timestamped PNG under gikoo_temp on external storage as
 * the output. onActivityResult then shows that file, sets isCrop and enables save and restore.
 * Save returns the newest crop path as "img_path", and restore reloads local_url. The methods
 * share local_url, IMAGE_FILE_LOCATION, isCrop and bitmap.
 */
package com.ralrano.model.mobiletask;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrano.app.BaseActivity;
import com.ralrano.model.crop.Crop;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKImageUtils;
import com.ralrano.utils.MPSImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import uk.co.senab.photoview.PhotoView;

public class PhotoImagePager extends BaseActivity  implements View.OnClickListener{
	private PhotoView iv_photo1;
	/**
	 * Set to a new output path each time a crop starts; read when the crop result arrives and when
	 * saving.
	 */
	private String IMAGE_FILE_LOCATION; //编辑后的图片地址
	private TextView tv_crop,tv_save,tv_prvous;//修改页的三个按钮
	private ImageView img_back; //返回按钮
	private LinearLayout bottom_ly;
	private View line;
	private Bitmap bitmap;
	private String local_url; //本地图片路径
	/**
	 * Becomes true only after a crop result has been decoded. It decides whether the next crop
	 * starts from the previous output and whether save returns a result.
	 */
	private boolean isCrop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view_pager);
		bottom_ly = (LinearLayout) findViewById(R.id.ll_bottom);
		iv_photo1 = (PhotoView)findViewById(R.id.iv_photo1);
		tv_crop = (TextView) findViewById(R.id.tv_crop);
		tv_prvous = (TextView) findViewById(R.id.tv_prevous);
		tv_save = (TextView) findViewById(R.id.tv_save);
		img_back = (ImageView) findViewById(R.id.iv_back);
		line = (View) findViewById(R.id.edit_top_line);
		tv_crop.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		img_back.setOnClickListener(this);
		tv_prvous.setOnClickListener(this);
		// is_edit decides whether the crop button, the bottom bar and the top line are shown.
		boolean is_Edit =  getIntent().getBooleanExtra("is_edit",false);
		local_url = getIntent().getStringExtra("local_url"); //本地图片路径
		// The local path wins; net_url is used only when local_url is null or empty.
		if(!TextUtils.isEmpty(local_url)) {
		   try {
				FileInputStream fis = new FileInputStream(local_url);
				bitmap  = BitmapFactory.decodeStream(fis);
				closeQuietly(fis);
				 // Rotation is applied only when decoding succeeded and the degree is not 0. For
				 // example, a file reported at 90 is turned upright before it is shown.
				 int degree = GKImageUtils.getImageRoateDegree(local_url); 
				 if (bitmap !=null&&degree!=0){
					  bitmap = GKImageUtils.rotateImage(degree,bitmap);
				}
				 
				iv_photo1.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} 
		} else {
		  String net_url = getIntent().getStringExtra("net_url");
		  MPSImageLoader.showHttpImage(net_url, iv_photo1);
		}
		if(is_Edit){ 
			tv_crop.setVisibility(View.VISIBLE);
			bottom_ly.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		} else { 
			tv_crop.setVisibility(View.GONE);
			bottom_ly.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		} 
	}
	
	@Override
	protected void onDestroy() {
		 // Frees the pixel memory of the bitmap decoded last; only that one is held in the field.
		 if(bitmap!=null){ 
			bitmap.recycle();
			bitmap =null;
		 }
		 super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		  if(v==tv_crop){
			   File file = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/gikoo_temp/");
				// The crop output directory must exist before Crop writes into it.
				if (!file.exists()) {
					file.mkdirs();
				}
		 		 //已经编辑过，就会在FILE 下有个 TEMP 图片 那么此时重新编辑就已TEMP图片进行编辑
				 if(isCrop) {
					  // Edits chain: the next crop uses the previous output as its source. The
					  // restore button then reloads this file rather than the first one.
					  local_url = IMAGE_FILE_LOCATION;
				 } 
				 // A millisecond timestamp gives each crop a new file name, so the earlier output,
				 // now the source, is not overwritten.
				 IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/gikoo_temp/" + System.currentTimeMillis()
							+ ".png";
				 beginCrop(Uri.fromFile(new File(local_url)), Uri.fromFile(new File(IMAGE_FILE_LOCATION)));
		  } else if(v==img_back) {
			  finish();
		  } else  if(v == tv_save) {
			  // Without a crop, finish runs with no setResult, so the caller gets the default
			  // canceled result.
			  if(isCrop) {
				   Intent intent = new Intent();
				   intent.putExtra("img_path",IMAGE_FILE_LOCATION);
				   setResult(RESULT_OK,intent);
			  }
			   finish();
		  } else if(v == tv_prvous) {
			    // Restore clears isCrop and disables restore and save until the next crop
			    // succeeds.
			    isCrop = false;
			    tv_prvous.setEnabled(false);
				tv_save.setEnabled(false);
				try {
					FileInputStream fis = new FileInputStream(local_url);
					bitmap  = BitmapFactory.decodeStream(fis);
					closeQuietly(fis);
					int degree = GKImageUtils.getImageRoateDegree(local_url); 
					if(bitmap !=null&&degree!=0){
					     bitmap = GKImageUtils.rotateImage(degree,bitmap);
					 }
					iv_photo1.setImageBitmap(bitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
		  }
	}
	
    private void beginCrop(Uri source, Uri destination) {
        Crop.of(source, destination).start(this);
    }

    /**
     * A close failure is only logged, so the image loading that follows is not interrupted.
     */
    private static void closeQuietly(FileInputStream fis) {
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Any other request code or result is ignored, and the shown image and state stay as they
        // were.
        if (requestCode == Crop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
               try {
						FileInputStream fis = new FileInputStream(IMAGE_FILE_LOCATION);
					    bitmap  = BitmapFactory.decodeStream(fis);
					    closeQuietly(fis);
					    int degree = GKImageUtils.getImageRoateDegree(IMAGE_FILE_LOCATION); 
						if (bitmap !=null&&degree!=0){
							  bitmap = GKImageUtils.rotateImage(degree,bitmap);
						} 
						iv_photo1.setImageBitmap(bitmap);
						// isCrop changes only after the output file opened, so a missing output
						// leaves the earlier state.
						isCrop = true;
			            tv_save.setEnabled(true); //设置保存按钮可点击
			            tv_prvous.setEnabled(true); //设置还原按钮可点击
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
            }
        }
    }
}
