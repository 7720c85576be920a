/*
 * Handles taps in the media-picking dialog. Each button starts a different system activity for a
 * result and then closes activity.dialog. Taking a photo builds a timestamped file path under
 * DCIM/Camera, stores it in activity.mFilePath and gives the camera an output URI under request
 * code 1. Picking an image uses request code 2 and choosing any openable file uses request code 3,
 * so the activity's result handling tells the three apart by these codes.
 */
package com.quasaro.qclasssdk.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.obnelor.talklive.easylive.base.EasyLiveHelper;
import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.utils.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;

class ClassroomActivity$68 implements View.OnClickListener {
	final ClassroomActivity activity;

	ClassroomActivity$68(ClassroomActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.takePhoto) {
			try {
				// The live channel is stopped before the camera opens. Any exception in this
				// block, including one from this call, jumps to the catch, and the dialog is still
				// closed.
				EasyLiveHelper.stopLiveChannel();
				Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
				intent1.addCategory(Intent.CATEGORY_DEFAULT);
				
				// The stamp has second resolution, so the name is the base, a 15-character stamp
				// and the .jpg suffix.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
				
				long lCurrentTime = System.currentTimeMillis();
				String date = dateFormat.format(lCurrentTime);
				String base = "/IMG_";
				String type = ".jpg";
				String filename = base + date + type;
				LogUtil.e("filedir", filename);
				// The Camera folder under the shared storage root is created together with any
				// missing parent folders.
				String filedir = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
				File file1 = new File(filedir);
				if (!file1.exists()) {
					file1.mkdirs();
				}
				// filename already begins with a slash, so this joins into
				// .../DCIM/Camera/IMG_<stamp>.jpg. The path is kept on the activity for use after
				// the camera returns.
				activity.mFilePath = filedir + filename;
				LogUtil.e("filedir", activity.mFilePath);
				
				// From Android N on, file:// URIs can't be handed to other apps, so go through the MediaStore
				Uri uri;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					uri = Uri.fromFile(new File(activity.mFilePath));
				} else {
					// From N onward the path is inserted as a MediaStore image row, and the
					// content URI that insert returns becomes the camera's output target.
					ContentValues contentValues = new ContentValues(1);
					contentValues.put(MediaStore.Images.Media.DATA, activity.mFilePath);
					uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
				}
				intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				activity.startActivityForResult(intent1, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This runs after the try/catch, so the dialog closes even when launching the camera
			// failed.
			activity.dialog.dismiss();
		} else if (id == R.id.choosePhoto) {
			try {
				Intent intent = new Intent();
				intent.setType("image/*");

				intent.setAction(Intent.ACTION_GET_CONTENT);
				activity.startActivityForResult(intent, 2);
			} catch (ActivityNotFoundException activityNotFoundException) {
			}

			activity.dialog.dismiss();
		} else if (id == R.id.btn_upload) {
			// Any MIME type is accepted, but only openable content, under request code 3.
			Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
			intent2.setType("*/*");
			intent2.addCategory(Intent.CATEGORY_OPENABLE);
			activity.startActivityForResult(intent2, 3);
			activity.dialog.dismiss();
		} else if (id == R.id.btn_cancel) {
			activity.dialog.dismiss();
		}
	}
}
