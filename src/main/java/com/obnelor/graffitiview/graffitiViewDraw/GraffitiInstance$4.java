/*
 * Runnable that steps the presentation back through Presentation.Prev(), as one loadUrl call on
 * the WebView.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$4 implements Runnable {
    final GraffitiInstance instance;

    GraffitiInstance$4(GraffitiInstance instance) {
        this.instance = instance;
    }

    public void run() {
        this.instance.mWebView.loadUrl("javascript:Presentation.Prev()");
    }
}
