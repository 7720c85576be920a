/*
 * Runnable that steps the presentation forward through Presentation.Next(), as one loadUrl call on
 * the WebView.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$5 implements Runnable {
    final GraffitiInstance instance;

    GraffitiInstance$5(GraffitiInstance instance) {
        this.instance = instance;
    }

    public void run() {
        this.instance.mWebView.loadUrl("javascript:Presentation.Next()");
    }
}
