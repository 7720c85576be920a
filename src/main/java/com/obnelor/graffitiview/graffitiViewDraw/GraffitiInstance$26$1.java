/*
 * Evaluates Presentation.GetContentDetails() and passes the reply to GraffitiInstance$26$1$1,
 * which may call run() again to retry.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$26$1 implements Runnable {
    final GraffitiInstance$26 parent;

    GraffitiInstance$26$1(GraffitiInstance$26 parent) {
        this.parent = parent;
    }

    public void run() {
        this.parent.instance.mWebView.evaluateJavascript("javascript:Presentation.GetContentDetails()", new GraffitiInstance$26$1$1(this));
    }
}
