/*
 * Runnable posted after a switched document has been sized. It logs the shared page, action and
 * page count, then jumps to mCurrentaction on mCurrentPage, both read when it runs. For example,
 * action 1 on page 5 gives JumpToAnim(1,5,1).
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import com.obnelor.graffitiview.util.Logger;

class GraffitiInstance$26$1$1$1 implements Runnable {
    final GraffitiInstance$26$1$1 parent;

    GraffitiInstance$26$1$1$1(GraffitiInstance$26$1$1 parent) {
        this.parent = parent;
    }

    public void run() {
        Logger.errorTagged("swtich1", this.parent.parent.parent.instance.mCurrentPage + " ," + this.parent.parent.parent.instance.mCurrentaction + " ," + this.parent.parent.parent.instance.mPageNums);
        this.parent.parent.parent.instance.mWebView.loadUrl("javascript:Presentation.JumpToAnim(" + this.parent.parent.parent.instance.mCurrentaction + "," + this.parent.parent.parent.instance.mCurrentPage + ",1)");
    }
}
