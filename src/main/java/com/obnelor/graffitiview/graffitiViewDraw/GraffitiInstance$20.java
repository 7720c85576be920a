/*
 * Dialog button listener that clears the server-side graffiti, then loads the image at filePath
 * for the current page.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.content.DialogInterface;

class GraffitiInstance$20 implements DialogInterface.OnClickListener
{
    final  GraffitiInstance instance;
   final   String filePath;

    GraffitiInstance$20(GraffitiInstance graffitiInstance, String s)
    {
        instance=graffitiInstance;
        filePath=s;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // clearService runs before loadImage, so the new image is loaded onto the cleared surface.
        instance.mGraffitiView.clearService();
        instance.mLoadImagePresenter.loadImage(filePath, instance.mCurrentPage);
    }
}
