/*
 * Runnable that jumps to mCurrentaction on mCurrentPage, with both values read when it runs rather
 * than when it is created.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$29 implements Runnable {
    final GraffitiInstance instance;

    GraffitiInstance$29(GraffitiInstance instance) {
        this.instance = instance;
    }

    public void run() {
        this.instance.mWebView.loadUrl("javascript:Presentation.JumpToAnim(" + this.instance.mCurrentaction + "," + this.instance.mCurrentPage + ",1)");
    }
}
