/*
 * Runnable that moves to a page in one of two ways, chosen by isZipTextBook. A zip textbook gets
 * an onJumpPage postMessage. A presentation calls GotoSlide and, for a teacher or anchor,
 * broadcasts a turn command encoded with KeyEncoder.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import com.obnelor.graffitiview.roomcommand.KeyEncoder;

class GraffitiInstance$30 implements Runnable {
    final GraffitiInstance instance;
    final int page;

    GraffitiInstance$30(GraffitiInstance instance, int page) {
        this.instance = instance;
        this.page = page;
    }

    public void run() {
        if (this.instance.isZipTextBook) {
            // For example, page 6 gives {"method":"onJumpPage","toPage":6}.
            String command = "{\"method\":\"onJumpPage\",\"toPage\":" + this.page + "}";
            this.instance.mWebView.loadUrl("javascript:postMessage('" + command + "','*');");
        } else {
            this.instance.mWebView.loadUrl("javascript:Presentation.GotoSlide(" + this.page + ")");
            if (this.instance.isTeacher() || this.instance.mAnchor) {
                // mFileID must parse as an integer; the command comes from sendWebTurnCommand
                // called with the file id, the page and 0.
                String datas = KeyEncoder.encode(this.instance.sendWebTurnCommand(Integer.parseInt(this.instance.mFileID), this.page, 0));
                this.instance.mOnGraffitiHandleListener.onWhiteBoardData(datas);
            }
        }

    }
}
