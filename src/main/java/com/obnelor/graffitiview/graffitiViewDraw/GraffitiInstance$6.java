/*
 * Queries the web presentation's current status on the web view, and GraffitiInstance$6$1 applies
 * the result it receives.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.support.annotation.RequiresApi;

class GraffitiInstance$6 implements Runnable {
    final GraffitiInstance this$0;

    GraffitiInstance$6(GraffitiInstance instance) {
        this.this$0 = instance;
    }

    /**
     * evaluateJavascript exists only from API level 19.
     */
    @Override
    @RequiresApi(
            api = 19
    )
    public void run() {
        this.this$0.mWebView.evaluateJavascript("javascript:Presentation.CurrentStatus()", new GraffitiInstance$6$1(this));
    }
}
