/*
 * Stops the live channel through EasyLiveHelper, then posts ClassroomActivity$46$1 with
 * runOnUiThread so the view cleanup happens on the UI thread.
 */
package com.quasaro.qclasssdk.activity;

import com.obnelor.talklive.easylive.base.EasyLiveHelper;

class ClassroomActivity$46 implements Runnable {
    final ClassroomActivity activity;

    ClassroomActivity$46(ClassroomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EasyLiveHelper.stopLiveChannel();
        this.activity.runOnUiThread(new ClassroomActivity$46$1(this));
    }
}
