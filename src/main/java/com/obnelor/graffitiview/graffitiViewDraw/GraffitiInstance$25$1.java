/*
 * Evaluates Presentation.GetContentDetails() in the WebView and passes the reply to
 * GraffitiInstance$25$1$1, which may call run() again to retry.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$25$1 implements Runnable {
    final GraffitiInstance$25 parent;

    GraffitiInstance$25$1(GraffitiInstance$25 parent) {
        this.parent = parent;
    }

    public void run() {
        this.parent.instance.mWebView.evaluateJavascript("javascript:Presentation.GetContentDetails()", new GraffitiInstance$25$1$1(this));
    }
}
