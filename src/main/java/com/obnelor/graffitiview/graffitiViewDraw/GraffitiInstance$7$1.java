/*
 * Opens an uploaded image as a teaching resource, using the file id, name and directory of the
 * upload result; GraffitiInstance$7 posts it 200 ms after a successful upload.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import com.obnelor.graffitiview.bean.UpLoadPhotoResult;

class GraffitiInstance$7$1 implements Runnable {
    final GraffitiInstance$7 this$1;
    final UpLoadPhotoResult val$result;

    GraffitiInstance$7$1(GraffitiInstance$7 handler, UpLoadPhotoResult result) {
        this.this$1 = handler;
        this.val$result = result;
    }

    @Override
    public void run() {
        this.this$1.instance.openTeachResourcesImage(this.val$result.getFileID(), this.val$result.getFileName(), this.val$result.getFileDir());
    }
}
