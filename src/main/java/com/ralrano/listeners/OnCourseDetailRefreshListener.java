/*
 * Declares one callback with no arguments, onCourseDetailRefresh.
 */
package com.ralrano.listeners;

public interface OnCourseDetailRefreshListener {

    void onCourseDetailRefresh();
}
