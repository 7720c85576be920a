/*
 * Dialog button listener that wipes the drawing surface by calling clear() on the instance's
 * mGraffitiView, whichever button was pressed.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.content.DialogInterface;

class GraffitiInstance$10 implements DialogInterface.OnClickListener
{
    final  GraffitiInstance instance;

    GraffitiInstance$10(GraffitiInstance graffitiInstance)
    {
        instance=graffitiInstance;
    }


    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {

        instance.mGraffitiView.clear();
    }
}
