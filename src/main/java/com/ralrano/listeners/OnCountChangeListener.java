package com.ralrano.listeners;

/**
 * Marks a screen that shows a count (Q&A, open class) on MPSMonitorProxy; no caller sends it a
 * call yet.
 */
public interface OnCountChangeListener {
}
