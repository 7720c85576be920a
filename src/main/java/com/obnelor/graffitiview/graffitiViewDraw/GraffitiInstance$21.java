/*
 * Dialog button listener that only dismisses its dialog, whichever button was pressed; the stored
 * GraffitiInstance is not used.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.content.DialogInterface;

class GraffitiInstance$21 implements DialogInterface.OnClickListener
{
    final  GraffitiInstance instance;

    GraffitiInstance$21(GraffitiInstance paramSuperJs2WebView)
    {
        instance=paramSuperJs2WebView;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        paramDialogInterface.dismiss();
    }
}
