/*
 * Zoom-in loop run on its own thread: every 40 ms it raises the shared mScale by 0.05 and calls
 * updateScale, until mIsScaling turns false here or elsewhere.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$11 implements Runnable
{
    final  GraffitiInstance instance;

    GraffitiInstance$11(GraffitiInstance graffitiInstance)
    {
        instance=graffitiInstance;
    }


    @Override
    public void run()
    {
        // do-while, so one step is applied even if mIsScaling is already false.
        do
        {

            instance.mScale = (instance.mScale + 0.05F);
            // Clamping at 3.5 also ends the loop; from 1.0 that takes 50 steps, about two seconds.
            if (instance.mScale > 3.5F)
            {
                instance.mScale = 3.5F;
                instance.mIsScaling = false;
            }
            instance.updateScale();
            try
            {
                Thread.sleep(40L);
            }
            catch (InterruptedException localInterruptedException)
            {
                localInterruptedException.printStackTrace();
            }
        } while (instance.mIsScaling);
    }
}
