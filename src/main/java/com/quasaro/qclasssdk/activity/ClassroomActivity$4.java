/*
 * Reacts to a click on the draggable video frame. The video fragment's switch bar is shown
 * (VISIBLE, 0) when the local frame was clicked and hidden (GONE, 8) otherwise.
 */
package com.quasaro.qclasssdk.activity;

import com.obnelor.talklive.easylive.interfaces.OnDragFrameLayoutClickListener;

class ClassroomActivity$4 implements OnDragFrameLayoutClickListener {
    final /* synthetic */ ClassroomActivity activity;

    ClassroomActivity$4(ClassroomActivity activity) {
        this.activity = activity;
    }

    public void onDragFrameLayoutClick(boolean isLocal) {
        this.activity.mVideoTextureFragment.mLlSwitch.setVisibility(isLocal?0:8);
    }
}
