/*
 * Applies the shared mScale to mGraffitiView, then sets a translation computed by
 * toTransX/toTransY from the view's centre pixel and the stored
 * mCenterXOnGraffiti/mCenterYOnGraffiti.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$14 implements Runnable
{
    final  GraffitiInstance instance;

    GraffitiInstance$14(GraffitiInstance graffitiInstance)
    {
        instance=graffitiInstance;
    }


    @Override
    public void run()
    {
        // The scale is set first so the translation calls below work with the new scale; width and
        // height are halved with integer division.
        instance.mGraffitiView.setScale(instance.mScale);
       float f1 =instance.mGraffitiView.toTransX(instance.mGraffitiView.getWidth() / 2, instance.mCenterXOnGraffiti);
        float f2 = instance.mGraffitiView.toTransY(instance.mGraffitiView.getHeight() / 2, instance.mCenterYOnGraffiti);
        instance.mGraffitiView.setTrans(f1, f2);
    }
}
