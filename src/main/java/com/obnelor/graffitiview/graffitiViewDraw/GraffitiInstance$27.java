/*
 * Runnable that asks the page for its current status through Presentation.CurrentStatus() and
 * passes the reply, together with the stored file id, folder and name, to GraffitiInstance$27$1.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$27 implements Runnable {
    final GraffitiInstance instance;
    final int fileId;
    final String fileDir;
    final String fileName;

    GraffitiInstance$27(GraffitiInstance instance, int fileId, String fileDir, String fileName) {
        this.instance = instance;
        this.fileId = fileId;
        this.fileDir = fileDir;
        this.fileName = fileName;
    }

    public void run() {
        this.instance.mWebView.evaluateJavascript("javascript:Presentation.CurrentStatus()", new GraffitiInstance$27$1(this));
    }
}
