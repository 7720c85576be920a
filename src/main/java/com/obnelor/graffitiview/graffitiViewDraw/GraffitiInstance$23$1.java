/*
 * Asks the page for its content details with Presentation.GetContentDetails() and hands the reply
 * to GraffitiInstance$23$1$1, which calls this run() again to retry.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import com.obnelor.graffitiview.bean.OpenWebCommandBean;

class GraffitiInstance$23$1 implements Runnable {
    final GraffitiInstance$23 parent;

    GraffitiInstance$23$1(GraffitiInstance$23 parent) {
        this.parent = parent;
    }

    public void run() {
        final OpenWebCommandBean.MessageBean message = this.parent.message;
        this.parent.instance.mWebView.evaluateJavascript("javascript:Presentation.GetContentDetails()", new GraffitiInstance$23$1$1(this));
    }
}
