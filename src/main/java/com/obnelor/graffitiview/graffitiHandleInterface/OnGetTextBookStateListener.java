package com.obnelor.graffitiview.graffitiHandleInterface;

/**
 * Outcome of asking for an uploaded document's conversion status.
 */
public interface OnGetTextBookStateListener {
    void getStateSuccess(String result);

    void getStateFailed(String errorMsg);
}
