/*
 * Runnable that jumps to the given animation step on whatever page mCurrentPage holds when it
 * runs; for example, action 2 on page 3 gives JumpToAnim(2,3,1).
 */
package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$28 implements Runnable {
    final GraffitiInstance instance;
    final int action;

    GraffitiInstance$28(GraffitiInstance instance, int action) {
        this.instance = instance;
        this.action = action;
    }

    public void run() {
        this.instance.mWebView.loadUrl("javascript:Presentation.JumpToAnim(" + this.action + "," + this.instance.mCurrentPage + ",1)");
    }
}
