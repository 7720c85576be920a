package com.ralrano.model.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Crops an image: Crop.of(source, destination).start(activity) opens CropImagePager, which writes
 * the chosen part of source to destination and answers the request REQUEST_CROP with RESULT_OK.
 */
public class Crop {

    public static final int REQUEST_CROP = 6709;

    private Intent cropIntent;

    private Crop(Uri source, Uri destination) {
        cropIntent = new Intent();
        cropIntent.setData(source);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    public void start(Activity activity) {
        cropIntent.setClass(activity, CropImagePager.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }
}
