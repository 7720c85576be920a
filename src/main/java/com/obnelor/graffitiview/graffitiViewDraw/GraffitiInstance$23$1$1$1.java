/*
 * Runs Presentation.JumpToAnim in the web view with the stored page and the current mCurrentPage,
 * for example Presentation.JumpToAnim(2,5,1) for page 2 on page 5, reaching GraffitiInstance
 * through two parent links.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$23$1$1$1 implements Runnable
{
    final int page;
   final GraffitiInstance$23$1$1 owner;

    GraffitiInstance$23$1$1$1(GraffitiInstance$23$1$1 paramAnonymous2Anonymous2Anonymous1, int paramInt)
    {
       owner=paramAnonymous2Anonymous2Anonymous1;
        page=paramInt;
    }


    @Override
    public void run()
    {
       owner.parent.parent.instance.mWebView.loadUrl("javascript:Presentation.JumpToAnim(" + page + "," + owner.parent.parent.instance.mCurrentPage + ",1)");
    }
}
