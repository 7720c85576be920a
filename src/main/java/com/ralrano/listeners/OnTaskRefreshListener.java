/*
 * Declares one no-argument callback, which SuperCreateHtmlSeePager fires after a ratio submit
 * succeeds.
 */
package com.ralrano.listeners;

public interface OnTaskRefreshListener {

    void onTaskRefresh();
}
