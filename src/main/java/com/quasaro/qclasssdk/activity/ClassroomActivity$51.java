/*
 * Hides mIvGif by setting it to GONE, so it also stops taking layout space.
 */
package com.quasaro.qclasssdk.activity;

import android.view.View;

class ClassroomActivity$51 implements Runnable {
    final ClassroomActivity activity;

    ClassroomActivity$51(ClassroomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mIvGif.setVisibility(View.GONE);
    }
}
