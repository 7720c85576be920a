package com.obnelor.graffitiview.interfaces;

/**
 * A tap on the H5 page in scale mode.
 */
public interface OnWebClickListener {
    void onWebClick();
}
