/*
 * WebViewClient for a newly opened document that carries its file id, folder, page count and name.
 * Each time a page finishes loading, it waits 200 ms and then starts the content-details request
 * whose handler applies these values. Page start and load errors are handed straight to the base
 * class.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class GraffitiInstance$25 extends WebViewClient {
    final GraffitiInstance instance;
    final String fileId;
    final String fileDir;
    /**
     * In the reply handler this value replaces the TotalSlides count read from the page.
     */
    final int pageNums;
    final String fileName;

    GraffitiInstance$25(GraffitiInstance instance, String fileId, String fileDir, int pageNums, String fileName) {
        this.instance = instance;
        this.fileId = fileId;
        this.fileDir = fileDir;
        this.pageNums = pageNums;
        this.fileName = fileName;
    }

    public void onPageFinished(WebView view, String url) {
        this.instance.mWebView.postDelayed(new GraffitiInstance$25$1(this), 200L);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    public void onReceivedError(WebView view, final WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }
}
