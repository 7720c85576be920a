/*
 * Declares one callback, onHeadChanged, which carries an icon address as text.
 */
package com.ralrano.listeners;

public interface OnHeadChangeListener {

    void onHeadChanged(String iconUrl);
}
