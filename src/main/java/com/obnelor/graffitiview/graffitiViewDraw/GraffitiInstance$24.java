/*
 * Runnable that asks the page to load the presentation named "pres" at the given page; page 4, for
 * example, gives Presentation.LoadPres("pres",4).
 */
package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$24 implements Runnable {
    final GraffitiInstance instance;
    final int page;

    GraffitiInstance$24(GraffitiInstance instance, int page) {
        this.instance = instance;
        this.page = page;
    }

    public void run() {
        this.instance.mWebView.loadUrl("javascript:Presentation.LoadPres(\"pres\"," + this.page + ")");
    }
}
