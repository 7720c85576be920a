/*
 * Loads a bitmap from a path for a list position: after checking that the Activity is still alive,
 * it posts a LoadTask to the main thread, and the task's Glide request later delivers the bitmap
 * to the callback.
 */
package com.obnelor.graffitiview.image;

import android.app.Activity;
import android.content.Context;

import com.obnelor.graffitiview.util.ThreadManager;

public class BitmapLoader implements ImageLoader2 {

    @Override
    public void loadImage(Context context,String path,int pos, ImageCallback callback) {
        // The cast needs an Activity; any other Context throws ClassCastException, which the catch
        // only prints, so no load happens.
        try {
            // Stops when the Activity is finishing, so no request is started for a screen that is
            // closing.
            if (((Activity)context).isFinishing()){
                return;
            }
            // Exceptions thrown later inside the Glide load are outside this try block.
            ThreadManager.getInstance().postOnMain(new LoadTask(this, context, path, callback,pos));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
