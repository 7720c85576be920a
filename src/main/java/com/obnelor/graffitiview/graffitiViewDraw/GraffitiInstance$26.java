/*
 * Chrome client used when switching documents. It logs every progress value and, at 100, waits 200
 * ms and then starts the content-details request. Unlike GraffitiInstance$23, it does not check
 * isWebViewShow.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obnelor.graffitiview.util.Logger;

class GraffitiInstance$26 extends WebChromeClient {
    final GraffitiInstance instance;
    /**
     * Used as the file name in the listener call and the outgoing message.
     */
    final String fileName;

    GraffitiInstance$26(GraffitiInstance instance, String fileName) {
        this.instance = instance;
        this.fileName = fileName;
    }

    public void onProgressChanged(WebView view, int newProgress) {
        Logger.errorTagged("js2", "newProgress:" + newProgress);
        if (newProgress == 100) {
            this.instance.mWebView.postDelayed(new GraffitiInstance$26$1(this), 200L);
        }

    }
}
