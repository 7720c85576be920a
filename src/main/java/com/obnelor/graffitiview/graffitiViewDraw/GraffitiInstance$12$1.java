/*
 * Posted once from onProgressChanged, it adds a page script that prints the data of each window
 * message event to the console, so onConsoleMessage in GraffitiInstance$12 receives it.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$12$1 implements Runnable
{
    final GraffitiInstance$12 owner;

    GraffitiInstance$12$1(GraffitiInstance$12 paramSuperJs2WebView)
    {
       owner=paramSuperJs2WebView;
    }


    @Override
    public void run()
    {
       owner.instance.mWebView.loadUrl("javascript:window.addEventListener(\"message\",function(e){console.log(e.data)});");
    }
}
