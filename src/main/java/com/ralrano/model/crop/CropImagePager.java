/*
 * The bitmap handed to CropImageView is the same one cut on save, so the view's crop rectangle,
 * mapped back into bitmap pixels, indexes it directly. The source is read as a file path from the
 * intent data.
 */
package com.ralrano.model.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.ralrano.app.BaseActivity;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKImageUtils;
import com.ralrano.utils.GeneralTools;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The crop screen Crop starts: the image (turned upright) under a frame the user moves and sizes;
 * save writes the framed part as PNG to the EXTRA_OUTPUT file and returns RESULT_OK, cancel
 * returns RESULT_CANCELED.
 */
public class CropImagePager extends BaseActivity implements View.OnClickListener {

    private CropImageView mCropView;
    private TextView mSave, mCancel;
    private Bitmap mBitmap;
    private Uri mOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_pager);
        mCropView = (CropImageView) findViewById(R.id.crop_image);
        mSave = (TextView) findViewById(R.id.crop_save);
        mCancel = (TextView) findViewById(R.id.crop_cancel);
        mSave.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mOutput = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String path = getIntent().getData().getPath();
        // Large pictures are read at a power-of-two fraction of their size, at most 2048 pixels
        // on the long side.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Integer steps: a 5000 by 3000 picture gives 5000 at 1, 2500 at 2 and 1250 at 4, so it is
        // decoded at about 1250 by 750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        mBitmap = BitmapFactory.decodeFile(path, options);
        // If decoding fails, the screen closes with no result set, which the starting activity
        // receives as RESULT_CANCELED.
        if (mBitmap == null) {
            GeneralTools.showToast(this, R.string.crop_load_failed);
            finish();
            return;
        }
        // The bitmap is turned before it is shown, so the frame and the cut both refer to the
        // upright picture.
        int degree = GKImageUtils.getImageRoateDegree(path);
        if (degree != 0) {
            mBitmap = GKImageUtils.rotateImage(degree, mBitmap);
        }
        mCropView.setImageBitmap(mBitmap);
    }

    @Override
    public void onClick(View v) {
        if (v == mCancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == mSave) {
            Rect rect = mCropView.getCropRect();
            // getCropRect clips the rectangle to the bitmap's bounds, so these values stay inside
            // it.
            Bitmap cropped = Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
            try {
                File file = new File(mOutput.getPath());
                // The output's folders are created if they are missing, before the file is opened.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                // RESULT_OK is set only after the PNG is written; on any failure the screen stays
                // open with a toast.
                setResult(RESULT_OK);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                GeneralTools.showToast(this, R.string.crop_save_failed);
            }
        }
    }
}
