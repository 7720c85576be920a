/*
 * Delayed task that re-sends the current page to the loaded document as an onJumpPage message
 * posted inside the page.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import com.obnelor.graffitiview.util.Logger;

class GraffitiInstance$12$2 implements Runnable
{
    GraffitiInstance$12$2(GraffitiInstance$12 paramSuperJs2WebView)
    {
       owner=paramSuperJs2WebView;
    }

    final GraffitiInstance$12 owner;

    @Override
    public void run()
    {
        // For mCurrentPage 4 this gives {"method":"onJumpPage","toPage":4}.
        String str = "{\"method\":\"onJumpPage\",\"toPage\":" + owner.instance.mCurrentPage + "}";
        Logger.errorTagged("jumpConsole", str);
        owner.instance.
        mWebView.loadUrl("javascript:postMessage('" + str + "','*');");
    }
}
