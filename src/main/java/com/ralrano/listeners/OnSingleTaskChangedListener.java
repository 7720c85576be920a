/*
 * Declares three task callbacks. SuperCreateHtmlSeePager calls either onSingleTaskChanged or
 * onSingleTaskConfigChanged after it submits a ratio.
 */
package com.ralrano.listeners;

public interface OnSingleTaskChangedListener {

    void onSingleTaskChanged(String taskId);

    void onSingleTaskConfigChanged(boolean isExam, boolean submit, int ratio, String submitId);

    void onCollectTaskChanged(String taskId);
}
