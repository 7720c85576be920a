package com.obnelor.graffitiview.graffitiHandleInterface;

/**
 * Outcome of asking the server whether a document with this hash was uploaded before.
 */
public interface OnCheckFileHashListener {
    void checkSuccess(String result);

    void checkFailed(String errorMsg);
}
