/*
 * Watches page load progress; once it reaches 100 while isWebViewShow is set, it waits 200 ms and
 * then starts the content-details request for the stored open command.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obnelor.graffitiview.bean.OpenWebCommandBean;

class GraffitiInstance$23 extends WebChromeClient {
    final GraffitiInstance instance;
    /**
     * Its whiteboard bean supplies file id, folder, name, page and action to the reply handler.
     */
    final OpenWebCommandBean.MessageBean message;

    GraffitiInstance$23(GraffitiInstance instance, OpenWebCommandBean.MessageBean message) {
        this.instance = instance;
        this.message = message;
    }

    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100 && this.instance.isWebViewShow) {
            this.instance.mWebView.postDelayed(new GraffitiInstance$23$1(this), 200L);
        }

    }
}
