package com.obnelor.graffitiview.image;

import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Receives a Glide result and passes it to the task's callback, along with the position the load
 * was started for, so the caller can tell which slot the bitmap belongs to.
 */
class BitmapTarget extends SimpleTarget {
    final LoadTask task;

    BitmapTarget(LoadTask task) {
        this.task = task;
    }

    /**
     * Logs the bitmap's toString; a null bitmap here would throw before the callback runs.
     */
    public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
        Log.i("downLoadImage = ",bitmap.toString());
        this.task.callback.onBitmapLoaded(bitmap,this.task.position);
    }

    @Override
    public void onResourceReady(Object resource, GlideAnimation transition) {
        // Raw SimpleTarget hands over an Object; the cast to Bitmap holds because LoadTask
        // requests asBitmap.
        this.showBitmap((Bitmap) resource, (GlideAnimation) transition);
    }
}
