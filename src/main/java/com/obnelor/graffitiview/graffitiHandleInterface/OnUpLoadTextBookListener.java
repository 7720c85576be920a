package com.obnelor.graffitiview.graffitiHandleInterface;

/**
 * Progress (percent) and outcome of a document upload.
 */
public interface OnUpLoadTextBookListener {
    void uploadProgress(int progress);

    void uploadSuccess(String result);

    void uploadFailed(String errorMsg);
}
