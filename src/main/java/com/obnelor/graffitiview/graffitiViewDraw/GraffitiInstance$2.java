/*
 * Posts an onPageup message into the page. Once the script from GraffitiInstance$12$1 is
 * installed, it reaches onConsoleMessage, which lowers mCurrentPage unless it is 1.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$2 implements Runnable
{
        final  GraffitiInstance instance;

    GraffitiInstance$2(GraffitiInstance graffitiInstance)
    {
       instance=graffitiInstance;
    }


    @Override
    public void run()
    {
        instance.mWebView.loadUrl("javascript:postMessage('{\"method\":\"onPageup\"}','*');");
    }
}
