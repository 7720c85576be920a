/*
 * Runnable whose only action is stopping the record service through EasyLiveHelper; the stored
 * activity reference is not read.
 */
package com.quasaro.qclasssdk.activity;

import com.obnelor.talklive.easylive.base.EasyLiveHelper;

class ClassroomActivity$47 implements Runnable {
    final ClassroomActivity activity;

    ClassroomActivity$47(ClassroomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EasyLiveHelper.stopRecordService();
    }
}
