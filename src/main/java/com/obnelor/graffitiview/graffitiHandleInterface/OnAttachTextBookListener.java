package com.obnelor.graffitiview.graffitiHandleInterface;

/**
 * Outcome of attaching a document to the room.
 */
public interface OnAttachTextBookListener {
    void attachSuccess(String result);

    void attachFailed(String errorMsg);
}
