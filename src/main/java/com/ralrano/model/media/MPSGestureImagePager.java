/*
 * Shows one image full screen in a gesture-enabled view, with a back button that closes the
 * screen. The image path and its kind come from the launching intent's "image_path" and
 * "image_type" extras. init reads them after the layout is set, then loads a network image or a
 * local file, both with a 640 by 960 bound.
 */
package com.ralrano.model.media;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralrano.app.BaseActivity;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.ThumbnailTools;

import ralrano.core.component.gestureimage.GestureImageView;

public class MPSGestureImagePager extends BaseActivity {
    
    private ImageView mBack;
    private GestureImageView mGestureImage;
    private String mImagePath;
    private int mImageType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_image_pager);
        init();
    }
    
    /**
     * Must run after setContentView, since the lookups by id need the inflated layout. A missing
     * "image_type" defaults to 0, the local-file branch; any value other than 0 or 1 leaves the
     * view empty.
     */
    protected void init() {
        mImagePath = getIntent().getStringExtra("image_path");
        mImageType = getIntent().getIntExtra("image_type", 0);
        mBack = (ImageView)findViewById(R.id.title_back_btn);
        mGestureImage = (GestureImageView)findViewById(R.id.gesture_image);
        mBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (!GKUtils.isFastDoubleClick()) {
                	finish();	//防止连续点击
				}
                
            }
        });
        // 1: 网络图片, 0: 本地图片
        if (1 == mImageType) {
            MPSImageLoader.showHttpImage(mImagePath, mGestureImage, 640, 960);
        } else if (0 == mImageType) {
            Bitmap bitmap = ThumbnailTools.getInstance()
                    .getImageThumbnail(mImagePath, 640, 960);
            // A failed decode returns null, which is kept from reaching the view, so the screen
            // stays blank.
            if (bitmap != null) {
                mGestureImage.setImageBitmap(bitmap);
            }
        }
    }
    @Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
    
    
}
