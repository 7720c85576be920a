package com.obnelor.graffitiview.interfaces;

/**
 * The board switched between the H5 page ("H5") and the page image ("IMG").
 */
public interface OnWBModeChangedListener {
    void onWhiteBoardModeChange(String mode);
}
