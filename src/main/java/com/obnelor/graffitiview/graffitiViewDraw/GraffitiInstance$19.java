/*
 * Request callback that relays the outcome to an OnGetRemarksListener.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import com.obnelor.graffitiview.graffitiHandleInterface.OnGetRemarksListener;

class GraffitiInstance$19 extends com.d.a.c.a.d<String>
{

   final  GraffitiInstance instance;
    final OnGetRemarksListener listener;


    GraffitiInstance$19(GraffitiInstance paramSuperJs2WebView, OnGetRemarksListener onGetRemarksListener)
    {
        instance=paramSuperJs2WebView;
        listener=onGetRemarksListener;
    }


    @Override
    public void onFailure(com.d.a.b.b paramHttpException, String paramString)
    {
        // The second string argument is ignored; only the exception's message is passed on.
        this.listener.onFailure(paramHttpException.getMessage());
    }


    @Override
    public void onSuccess(com.d.a.c.e<String> paramResponseInfo)
    {

        // The response's a field is handed to the listener unchanged.
        this.listener.onSuccess(paramResponseInfo.a);
    }
}
