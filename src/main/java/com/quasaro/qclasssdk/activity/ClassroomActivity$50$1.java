/*
 * Runs on the UI thread after a like. It hands the re-sorted mSourceDateList to the member adapter
 * and notifies it so the counts redraw.
 */
package com.quasaro.qclasssdk.activity;

class ClassroomActivity$50$1 implements Runnable {
    final ClassroomActivity$50 parent;

    ClassroomActivity$50$1(ClassroomActivity$50 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.activity.mSortMemberAdapter.updateListView(this.parent.activity.mSourceDateList);
        this.parent.activity.mSortMemberAdapter.notifyDataSetChanged();
    }
}
