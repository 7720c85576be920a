/*
 * Runs one Glide bitmap request for a URL and routes the result, with its position, to the
 * callback through a BitmapTarget. It is created by BitmapLoader and runs once posted to the main
 * thread.
 */
package com.obnelor.graffitiview.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

class LoadTask implements Runnable {
    private final BitmapLoader owner;
    final Context context;
    final String url;
    final ImageCallback callback;
    final int position;

    LoadTask(BitmapLoader owner, Context context, String url, ImageCallback callback,int pos) {
        this.owner = owner;
        this.context = context;
        this.url = url;
        this.callback = callback;
        this.position = pos;
    }

    @Override
    public void run() {
        // Glide.with on the context ties the request to its lifecycle; DiskCacheStrategy.SOURCE
        // keeps the originally downloaded data on disk, and passing this task into BitmapTarget
        // lets the target read callback and position.
        Glide.with(this.context)
                .load(this.url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new BitmapTarget(this));
    }
}
