/*
 * Zoom-out loop run on its own thread: every 40 ms it lowers the shared mScale by 0.05 and calls
 * updateScale, until mIsScaling turns false here or elsewhere.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$13 implements Runnable
{
    final  GraffitiInstance instance;

    GraffitiInstance$13(GraffitiInstance graffitiInstance)
    {
        instance=graffitiInstance;
    }


    @Override
    public void run()
    {
        do
        {
            instance.mScale = instance.mScale - 0.05F;
            // The 0.25 floor also ends the loop; from 1.0 that is 15 steps, about 600 ms. As a
            // do-while, one step runs even if the flag was already false.
            if (instance.mScale < 0.25F)
            {
                instance.mScale = 0.25F;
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
