/*
 * Declares a pair of no-argument callbacks, one for a submit that succeeds and one for a submit
 * that fails.
 */
package com.ralrano.listeners;

public interface OnSubmitCustomRatioCallback {

    void onSubmitSuccess();

    void onSubmitFailed();
}
