/*
 * Runnable that posts an onPagedown method message to the page through postMessage with target
 * origin '*'.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$3 implements Runnable {
    final GraffitiInstance instance;

    GraffitiInstance$3(GraffitiInstance instance) {
        this.instance = instance;
    }

    public void run() {
        this.instance.mWebView.loadUrl("javascript:postMessage('{\"method\":\"onPagedown\"}','*');");
    }
}
