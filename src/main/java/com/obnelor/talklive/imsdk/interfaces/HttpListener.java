package com.obnelor.talklive.imsdk.interfaces;

/**
 * Progress and result of an HTTP request.
 */
public interface HttpListener {
    void onRequestStart();

    void onRequestFinished();

    void onRequestSuccess(String result);

    void onRequestFailed(String msg);
}
