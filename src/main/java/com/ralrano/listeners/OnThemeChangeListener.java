package com.ralrano.listeners;

/**
 * Marks the main screen on MPSMonitorProxy as a listener of theme changes; no caller sends it a
 * call yet.
 */
public interface OnThemeChangeListener {
}
